/*
 * Drives the user tab of MainActivity under Robolectric, reading state from views, from the
 * loginTb, sign and getConfig preference files, and from Robolectric's records of dialogs, toasts
 * and started activities. The helpers open the tab (userTab), build a fresh main screen from the
 * same intent so that only state kept outside the old screen shows (reopen), and pick out the
 * dialog a click opens (tap). Tests seed the preferences with commit() and then reopen to put the
 * tab into a chosen state. Every helper idles the main looper after a click, so work the click
 * posted has run before the checks.
 */
package com.xk.span.zutuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab's account header (login, sign, logout, sign-day rules) and its tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTabTest {
    /**
     * Milliseconds in an hour; the sign test subtracts 23, 25 or 49 of them from TimeUtil.now() to
     * place the last sign inside or past the 24- and 48-hour limits.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** Taps the fourth bottom tab. */
    private static MainActivity userTab(MainActivity main) {
        main.findViewById(R.id.bottom_linear4).performClick();
        // Idling runs what the click posted to the main looper, so the tab's views are in place
        // when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The app opened again from the same start: a new main screen with a new UserFragment. */
    private static MainActivity reopen(MainActivity main) {
        // setup() takes the new activity through create, start and resume. None of the old
        // screen's views carry over, so whatever the new tab shows was kept elsewhere, for example
        // in the preferences the tests edit.
        return userTab(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity main, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog the tap itself shows, or null (the delayed update prompt may come up while the looper idles). */
    private static Dialog tap(MainActivity main, int id) {
        // The count of shown dialogs before the click is the index of the first dialog the click
        // adds. A dialog that comes up later while idling lands after it and is not picked up;
        // with no new dialog the result is null.
        int before = ShadowDialog.getShownDialogs().size();
        main.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getShownDialogs().size() > before ? ShadowDialog.getShownDialogs().get(before) : null;
        // The looper is idled only after the dialog was picked, so a dialog posted during the idle
        // cannot be taken for the tap's.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The 3/7/15/25-day marks, true where the "signed" layout shows (and the "unsigned" one is hidden). */
    private static boolean[] marks(MainActivity main) {
        // Each pair holds a day mark's signed layout, then its unsigned one.
        int[][] ids = {{R.id.day3_signed, R.id.day3_unsign}, {R.id.day7_signed, R.id.day7_unsign},
                {R.id.day15_signed, R.id.day15_unsign}, {R.id.day25_signed, R.id.day25_unsign}};
        boolean[] out = new boolean[4];
        for (int i = 0; i < 4; i++) {
            out[i] = shown(main, ids[i][0]);
            // Exactly one layout of each pair must be visible; both shown or both hidden fails the
            // test.
            assertEquals(out[i], !shown(main, ids[i][1]));
        }
        return out;
    }

    /** The view's top on the screen, after a frame has laid the screen out. */
    private static int top(MainActivity main, int id) {
        // Frames are run first so the screen has been laid out before a position is read.
        AppRun.frames(main, 16);
        int[] at = new int[2];
        // getLocationInWindow fills x, then y; only y, the top, is returned.
        main.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void loginSignRestoreAndLogout() {
        final MainActivity main = userTab(AppRun.start());
        final ImageView avatar = (ImageView) main.findViewById(R.id.image_wxicon);
        // Kept so the wait below can require a drawable that has replaced the logged-out one, not
        // merely any drawable.
        final Drawable loggedOutIcon = avatar.getDrawable();
        // The nick 本地用户 and openid local-openid checked below are the values AlibcLogin.showLogin
        // sets for its one account, and it calls back before returning.
        main.findViewById(R.id.image_login).performClick();
        final SharedPreferences tb = main.getSharedPreferences("loginTb", Context.MODE_PRIVATE);
        // Both must hold at once: the logged-in header visible and isLogin written true to
        // loginTb.
        AppRun.waitFor("the logged-in header, saved", () -> shown(main, R.id.layout_Logined) && tb.getBoolean("isLogin", false));
        assertFalse(shown(main, R.id.layout_unLogin));
        assertEquals("本地用户", text(main, R.id.text_nick));
        assertEquals("local-openid", tb.getString("openid", null));
        // The day count on screen must equal whatever signDay holds, since no sign has happened
        // yet in this test.
        assertEquals(String.valueOf(tb.getInt("signDay", -1)), text(main, R.id.text_signNum));
        AppRun.waitFor("the avatar", () -> {
            // Frames are run before every look, so an avatar set on the view is drawn before it is
            // compared.
            AppRun.frames(main, 16);
            return avatar.getDrawable() != null && avatar.getDrawable() != loggedOutIcon;
        });

        // Taken before the tap so the stored signTime can be bounded from both sides: before ≤
        // signTime ≤ now.
        long before = TimeUtil.now();
        main.findViewById(R.id.image_sign).performClick();
        AppRun.waitFor("the signed state", () -> shown(main, R.id.text_hasSign));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // A first sign sets the count to 1, both in the text and in loginTb's signDay below.
        assertEquals("1", text(main, R.id.text_signNum));
        SharedPreferences sign = main.getSharedPreferences("sign", Context.MODE_PRIVATE);
        // The default false makes a missing isSign fail as well as a false one.
        assertTrue(sign.getBoolean("isSign", false));
        assertTrue(sign.getLong("signTime", 0) >= before && sign.getLong("signTime", 0) <= TimeUtil.now());
        assertEquals(1, tb.getInt("signDay", -1));
        // 已签到 takes the sign button's place, below the day count (not over the nick).
        assertTrue(top(main, R.id.text_hasSign) > top(main, R.id.text_signNum));

        // The new screen must show the login, the count of 1 and the signed state.
        MainActivity again = reopen(main);
        assertTrue(shown(again, R.id.layout_Logined));
        assertEquals("本地用户", text(again, R.id.text_nick));
        assertEquals("1", text(again, R.id.text_signNum));
        assertTrue(shown(again, R.id.text_hasSign));

        // The cast fails if the logout tap opens anything but an AlertDialog; with no dialog at
        // all, the next line fails on null.
        AlertDialog confirm = (AlertDialog) tap(again, R.id.image_backlogin);
        assertTrue(AppRun.texts(confirm.getWindow().getDecorView()).contains("确认退出吗？"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the logout finish before the toast, the header and
        // the stored flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(again, R.id.layout_unLogin));
        assertFalse(shown(again, R.id.layout_Logined));
        // The default true makes a missing isLogin fail too, so the flag must have been written
        // false.
        assertFalse(tb.getBoolean("isLogin", true));
    }

    @Test
    public void aSignAnsweredAfterTheScreenClosedIsStillRecorded() {
        // This screen serves only for its preference files and its intent.
        MainActivity first = AppRun.start();
        SharedPreferences tb = first.getSharedPreferences("loginTb", Context.MODE_PRIVATE);
        SharedPreferences sign = first.getSharedPreferences("sign", Context.MODE_PRIVATE);
        // commit() writes at once, so the screen built next already finds a logged-in user with
        // openid late-openid.
        tb.edit().putBoolean("isLogin", true).putString("openid", "late-openid").commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        // Sign, then close the screen at once: the reply comes after (or just before) the tab is gone.
        userTab(screen.get()).findViewById(R.id.image_sign).performClick();
        // No idle happens between the click and destroy.
        screen.pause().stop().destroy();
        // Passes only if both files get the sign after the activity is destroyed: isSign true and
        // signDay 1.
        AppRun.waitFor("the sign recorded", () -> sign.getBoolean("isSign", false) && tb.getInt("signDay", 0) == 1);
    }

    @Test
    public void signStateFollowsTheDayMarksAndThe24And48HourRules() {
        MainActivity main = AppRun.start();
        SharedPreferences tb = main.getSharedPreferences("loginTb", Context.MODE_PRIVATE);
        SharedPreferences sign = main.getSharedPreferences("sign", Context.MODE_PRIVATE);
        // A logged-in user with a 7-day count; nothing has been signed on screen yet.
        tb.edit().putBoolean("isLogin", true).putString("userName", "本地用户").putInt("signDay", 7).commit();
        // 23 hours back is still inside the 24-hour window, so the screen must show the signed
        // state.
        sign.edit().putBoolean("isSign", true).putLong("signTime", TimeUtil.now() - 23 * HOUR).commit();
        MainActivity a = reopen(main);
        assertEquals("7", text(a, R.id.text_signNum));
        assertTrue(shown(a, R.id.text_hasSign));
        assertFalse(shown(a, R.id.text_sign));
        // A count of 7 reaches the 3- and 7-day marks but not the 15- and 25-day ones.
        assertTrue(Arrays.equals(new boolean[] {true, true, false, false}, marks(a)));

        // A day after the last sign the sign button comes back; the count stays.
        tb.edit().putInt("signDay", 25).commit();
        // 25 hours back is past the 24-hour window but inside 48.
        sign.edit().putLong("signTime", TimeUtil.now() - 25 * HOUR).commit();
        a = reopen(main);
        assertEquals("25", text(a, R.id.text_signNum));
        assertTrue(shown(a, R.id.text_sign));
        assertFalse(shown(a, R.id.text_hasSign));
        // Past 24 hours the screen also writes isSign back to false; the default true makes a
        // missing key fail too.
        assertFalse(sign.getBoolean("isSign", true));
        // A count of 25 reaches all four marks.
        assertTrue(Arrays.equals(new boolean[] {true, true, true, true}, marks(a)));

        // Two days after it the count shows 0.
        tb.edit().putInt("signDay", 2).commit();
        // 49 hours is past the 48-hour limit, so the stored 2 is not what shows.
        sign.edit().putLong("signTime", TimeUtil.now() - 49 * HOUR).commit();
        a = reopen(main);
        assertEquals("0", text(a, R.id.text_signNum));
        assertTrue(shown(a, R.id.text_sign));
        // With the count shown as 0 no mark is reached, so all four show unsigned.
        assertTrue(Arrays.equals(new boolean[] {false, false, false, false}, marks(a)));
    }

    @Test
    public void clearCacheEmptiesFilesAndCacheAndShowsTheNewSize() throws IOException {
        MainActivity first = AppRun.start();
        // One file in the files folder and one in a subfolder of the cache folder; both must go,
        // and the subfolder with them.
        File kept = new File(first.getFilesDir(), "kept.bin");
        File cached = new File(first.getCacheDir(), "pages/cached.bin");
        cached.getParentFile().mkdirs();
        for (File f : new File[] {kept, cached}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file gets 204800 zero bytes, so the size shown after reopening must end in
                // KB.
                out.write(new byte[200 * 1024]);
            }
        }
        // Reopened after the files are written, so the new screen measures them.
        MainActivity main = reopen(first);
        assertTrue(text(main, R.id.text_clear).endsWith("KB"));
        main.findViewById(R.id.chear_cash).performClick();
        // Checked before any idle, so the files must already be gone when the click returns; only
        // the label update is left to the looper.
        assertFalse(kept.exists() || cached.exists() || cached.getParentFile().exists());
        // Advancing the looper by a second also runs work posted with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0.0B", text(main, R.id.text_clear));
    }

    @Test
    public void shareAppDialogShowsQrCodeOfTheConfiguredLinkAndFourEntries() throws Exception {
        MainActivity main = userTab(AppRun.start());
        Dialog dialog = tap(main, R.id.shareApp);
        // The exact link the QR code must encode and the shared text must end with.
        String link = "http://app.example/share/app?a=http%3A%2F%2Fapp.example%2Fapk%2Fzutuan.apk&b=1234567&c=1";
        assertEquals(link, qrText(dialog));
        GridView grid = (GridView) dialog.findViewById(R.id.shareApp_gridView);
        // AppRun.texts on the grid must give exactly these four labels in this order.
        assertEquals(Arrays.asList("QQ", "Qzone", "微信", "朋友圈"), AppRun.texts(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Platform.share wraps its ACTION_SEND in a chooser built with Intent.createChooser, which
        // carries it in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Platform.share joins title, text and a web page's URL with newlines, so the last part
        // must end with a space and the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
        // Choosing an entry must also close the dialog.
        assertFalse(dialog.isShowing());
        // A stored iOS link without a query carries the same id.
        main.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit().putString("iosUrl", "https://apps.example/app/id1234567").commit();
        assertEquals(link, qrText(tap(main, R.id.shareApp)));
    }

    private static String qrText(Dialog dialog) throws Exception {
        // The cast fails unless the QR image is a BitmapDrawable. Native graphics mode, set on the
        // class, gives the bitmap real pixels to decode.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The stride equals the width, so the rows lie end to end in the array ZXing reads.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // decode throws if no QR code is found, which fails the test instead of returning a text.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    @Test
    public void serviceRuleVersionUpdateAndTaobaoPages() {
        MainActivity first = AppRun.start();
        // isLogin is written before reopening so the new screen starts logged in.
        first.getSharedPreferences("loginTb", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
        MainActivity main = reopen(first);

        Dialog service = tap(main, R.id.serice);
        // Both texts must appear among those AppRun.texts collects from the dialog's window.
        assertTrue(AppRun.texts(service.getWindow().getDecorView()).containsAll(Arrays.asList("微信客服号：zutuan_kefu", "联系QQ客服")));
        service.findViewById(R.id.copyWx).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the id alone, without the 微信客服号： label shown in the dialog.
        assertEquals("zutuan_kefu", clip.getText().toString());
        service.dismiss();

        Dialog rule = tap(main, R.id.text_signRule);
        // The rule shown must equal the signRule of an AppConfig built on this screen.
        assertEquals(new com.xk.span.zutuan.util.AppConfig(main).signRule, ((TextView) rule.findViewById(R.id.text_rule)).getText().toString());
        rule.dismiss();

        assertEquals("1.0", text(main, R.id.text_version));
        // The mark shows while update information is stored; the end of the test empties it.
        assertTrue(shown(main, R.id.image_newVersion));
        Dialog update = tap(main, R.id.check_version);
        // startsWith, so only the first line of the update notes is fixed.
        assertTrue(((TextView) update.findViewById(R.id.tv_update_content)).getText().toString().startsWith("1. 搜索结果支持按价格排序"));
        update.dismiss();

        for (int page : new int[] {R.id.tbOrder, R.id.shopCar}) {
            main.findViewById(page).performClick();
            // Idling lets a start that was posted to the main looper happen; only that some
            // activity started is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(main).getNextStartedActivity());
        }

        // Without update information there is no new-version mark and a tap opens nothing.
        first.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit().putString("updateInfo", "").commit();
        MainActivity plain = reopen(first);
        assertFalse(shown(plain, R.id.image_newVersion));
        // null means the click added no dialog.
        assertNull(tap(plain, R.id.check_version));
    }
}
