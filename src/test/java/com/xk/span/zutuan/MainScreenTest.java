/*
 * Exercises the main screen's own behaviour: the delayed update prompt with its download, cancel
 * interval and forced mode; the bottom tabs and the fragments they keep; the search and service
 * controls; the filter drawer with reset and its broadcast; the back-twice exit; and leaving
 * before the home replies arrive. The Robolectric main looper is driven by hand. idleFor advances
 * its clock so the prompt's 3 s delay passes at once, while idle runs only what is already due.
 * Update settings live in the getConfig and interval preferences; tests change them and then
 * reopen the screen with reopenAndWait so the new values are read at start.
 */
package com.xk.span.zutuan;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.SearchActivity;
import com.xk.span.zutuan.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt of the main screen and the main screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Colours of the chosen tab's bottom label and of the other labels.
     */
    private static final int SELECTED = Color.parseColor("#cc0244");
    private static final int NORMAL = Color.parseColor("#333333");

    /** The update dialog showing over the given screen, or null. */
    private static Dialog updateDialog(MainActivity main) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs from earlier screens in the same test stay in the shown list. A match
            // therefore needs a showing dialog whose base context is this screen and which has the
            // update OK button.
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == main && d.findViewById(R.id.btn_update_id_ok) != null) {
                return d;
            }
        }
        return null;
    }

    /** The main screen opened again from the same start, with its home list in, left for three seconds. */
    private static MainActivity reopenAndWait(MainActivity main) {
        // A fresh screen from the same intent reads the preferences as they are now. The 3 s idle
        // then lets its delayed prompt appear if one is due.
        MainActivity again = AppRun.homeList(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return again;
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Running the looper after the click lets posted work, such as a fragment transaction,
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updatePromptAfterThreeSecondsDownloadsTheApkAndStartsTheInstaller() throws Exception {
        final MainActivity main = AppRun.start();
        // Right after start no prompt is up; it comes only after 3 s of looper time.
        assertNull(updateDialog(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = updateDialog(main);
        assertNotNull(dialog);
        // A normal update shows the server's change list and a visible cancel button.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString().startsWith("1. 搜索结果支持按价格排序"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_id_cancel).getVisibility());

        dialog.findViewById(R.id.btn_update_id_ok).performClick();
        // OK closes the dialog at once, before the download has finished.
        assertFalse(dialog.isShowing());
        AppRun.waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // An APK is a zip archive, so the downloaded file must begin with the zip signature PK.
        assertEquals("PK", new String(apk, 0, 2, "US-ASCII"));
    }

    @Test
    public void updatePromptWaitsHalfAnHourAfterCancelNeedsAUrlAndType2HidesCancel() {
        MainActivity main = AppRun.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long before = TimeUtil.now();
        updateDialog(main).findViewById(R.id.btn_update_id_cancel).performClick();
        long cancel = main.getSharedPreferences("interval", Context.MODE_PRIVATE).getLong("cancelTime", 0);
        // cancelTime is the wall-clock time of the tap, so it must lie between the readings taken
        // around the tap.
        assertTrue(cancel >= before && cancel <= TimeUtil.now());
        assertNull(updateDialog(main));

        MainActivity again = reopenAndWait(main);
        // Within half an hour after cancelling, a reopened screen shows no prompt.
        assertNull(updateDialog(again));

        // 31 * 60 * 1000 = 1,860,000 ms puts the cancel one minute past the half hour, so the
        // prompt may return; updateType 2 is set at the same time.
        main.getSharedPreferences("interval", Context.MODE_PRIVATE).edit().putLong("cancelTime", TimeUtil.now() - 31 * 60 * 1000L).commit();
        main.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit().putLong("updateType", 2).commit();
        again = reopenAndWait(main);
        Dialog forced = updateDialog(again);
        assertEquals(View.GONE, forced.findViewById(R.id.btn_update_id_cancel).getVisibility());
        // Forced mode hides cancel and makes the dialog not cancelable, so back and outside
        // touches cannot close it.
        assertFalse(shadowOf(forced).isCancelable());
        // Dismissed by hand so it does not linger into the next check.
        forced.dismiss();

        main.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit().putString("updateUrl", "").commit();
        // With updateUrl emptied, no prompt shows even though the interval has passed.
        assertNull(updateDialog(reopenAndWait(main)));
    }

    @Test
    public void bottomTabsKeepTheirFragmentsAndTheUserTabHidesTheHeader() {
        MainActivity main = AppRun.start();
        FragmentManager fm = main.getSupportFragmentManager();
        int[] tabs = {R.id.bottom_linear1, R.id.bottom_linear2, R.id.bottom_linear3, R.id.bottom_linear4};
        int[] labels = {R.id.bottom_text1, R.id.bottom_text2, R.id.bottom_text3, R.id.bottom_text4};
        String[] tags = {"update", "select", "top", "user"};
        Fragment home = fm.findFragmentByTag("update");
        Fragment select = null;
        // Visits tabs 1, 2, 3, back to 1, then 0. After each visit, exactly the chosen label is
        // coloured and exactly its fragment is visible.
        for (int tab : new int[] {1, 2, 3, 1, 0}) {
            tap(main, tabs[tab]);
            for (int i = 0; i < 4; i++) {
                assertEquals(i == tab ? SELECTED : NORMAL, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
                Fragment f = fm.findFragmentByTag(tags[i]);
                assertEquals(i == tab, f != null && f.isVisible());
            }
            // Only the user tab, index 3, hides the header.
            assertEquals(tab == 3 ? View.GONE : View.VISIBLE, main.findViewById(R.id.layout_header).getVisibility());
            // The select fragment is captured on its first visit so that the end can check the
            // revisit reused it.
            if (select == null) {
                select = fm.findFragmentByTag("select");
            }
        }
        // Tabs are shown and hidden rather than replaced, so both references are unchanged after
        // the round trip.
        assertSame(home, fm.findFragmentByTag("update"));
        assertSame(select, fm.findFragmentByTag("select"));
        assertEquals(5, fm.getFragments().size()); // the four tabs and Glide's request manager
    }

    @Test
    public void searchBarServiceButtonAndTheFilterDrawerWithReset() {
        MainActivity main = AppRun.start();
        tap(main, R.id.linear_actionbar_center);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen receives the main screen's pidData.
        assertEquals(main.pidData, search.getSerializableExtra("pidData"));

        main.findViewById(R.id.image_service).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(service.getWindow().getDecorView()).contains("微信客服号：zutuan_kefu"));
        service.dismiss();

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayoutView);
        View filter = main.findViewById(R.id.draw_filter);
        tap(main, R.id.image_filter);
        // The drawer slides with an animation, so frames are run before its state is read.
        AppRun.frames(main, 500);
        assertTrue(drawer.isDrawerOpen(filter));
        ViewGroup[] chips = {main.findViewById(R.id.fenlei_flowlayout), main.findViewById(R.id.leixing_flowlayout),
                main.findViewById(R.id.order_flowlayout)};
        for (ViewGroup row : chips) {
            // Selecting the third chip in each row gives reset something to undo.
            row.getChildAt(2).performClick();
        }
        tap(main, R.id.resetting);
        for (ViewGroup row : chips) {
            // Reset selects the first chip of each row and clears the others.
            assertTrue(row.getChildAt(0).isSelected());
            assertFalse(row.getChildAt(2).isSelected());
        }
        tap(main, R.id.image_filter);
        AppRun.frames(main, 500);
        // The same button closes the drawer when it is open.
        assertFalse(drawer.isDrawerOpen(filter));

        // What the reset left is what the filter sends.
        tap(main, R.id.confirm);
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the filter's.
        Intent filterIntent = sent.get(sent.size() - 1);
        assertEquals("com.xk.filter", filterIntent.getAction());
        assertEquals(0, filterIntent.getIntExtra("fl_index", -1));
        assertEquals("全部", filterIntent.getStringExtra("leixing"));
        assertEquals("默认排序", filterIntent.getStringExtra("paixu"));
    }

    @Test
    public void backPressedTwiceWithinThreeSecondsExits() {
        MainActivity main = AppRun.start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int toasts = ShadowToast.shownToastCount();
        main.dispatchKeyEvent(back);
        // The first press only warns with a toast.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The window is measured on the wall clock: a press more than 3 s later asks again.
        final long first = TimeUtil.now();
        // This waits on the wall clock rather than the looper, because the window is measured with
        // TimeUtil.now; 3100 ms leaves a margin past 3 s.
        AppRun.waitFor("3 s to pass", () -> TimeUtil.now() - first > 3100);
        main.dispatchKeyEvent(back);
        // Too late to pair with the first press, so this press counts as a new first one and
        // toasts again: two toasts since the start.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        // The third press falls within 3 s of the second, so the screen finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingRightAfterTheScreenShowsLetsTheHomeRepliesComeInAfter() throws InterruptedException {
        MainActivity first = AppRun.start();
        // Shown without a frame run, so the home tab's replies wait in the main looper until the screen is gone.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, first.getIntent())
                .create().start().postCreate(null).resume();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two quick presses finish the screen at once.
        screen.get().dispatchKeyEvent(back);
        screen.get().dispatchKeyEvent(back);
        assertTrue(screen.get().isFinishing());
        // Gives the home requests time to be answered while the screen is finishing but not yet
        // destroyed.
        Thread.sleep(2000);
        screen.pause().stop().destroy();
        // The test passes when these late replies run against the destroyed screen without
        // throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
