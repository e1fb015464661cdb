package com.xk.span.zutuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xk.span.zutuan.adapter.BaseChildAdapter;

import com.xk.span.zutuan.server.StubServer;
import com.xk.span.zutuan.ui.activity.LaunchActivity;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.SearchActivity;
import com.xk.span.zutuan.ui.activity.SearchResultActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a user would: the stub server, the start from the launcher, and waiting for the network. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on 16 ms a check as time passes on a device
     * (so delayed posts such as a refresh's 300 ms start run); fails after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the stub server, opens the launcher and follows it to the main screen, with its home list in. */
    public static MainActivity start() {
        StubServer.start();
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor("the launcher to start the main screen", () -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
        return homeList(Robolectric.buildActivity(MainActivity.class, next[0]).setup().get());
    }

    /** Waits until the main screen's home list has its first page, the end of the longest chain of requests its start sends. */
    public static MainActivity homeList(MainActivity main) {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.update_recy);
        waitFor("the home list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 20);
        return main;
    }

    /** The next activity the given one started, built and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app and opens the search screen from the main screen's search bar. */
    public static SearchActivity openSearch() {
        MainActivity main = start();
        main.findViewById(R.id.linear_actionbar_center).performClick();
        return follow(main, SearchActivity.class);
    }

    /** The page of a search tab (0 搜APP, 1 搜全网), after tapping the tab. */
    public static View searchPage(SearchActivity search, int tab) {
        TabLayout tabs = (TabLayout) search.findViewById(R.id.search_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        ViewPager pager = (ViewPager) search.findViewById(R.id.search_vp);
        return ((BaseChildAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** On a search tab: types the keyword, presses 搜索 and opens the results screen. */
    public static SearchResultActivity search(SearchActivity search, int tab, String key) {
        View page = searchPage(search, tab);
        ((EditText) page.findViewById(R.id.edit_search)).setText(key);
        page.findViewById(R.id.linear_search).performClick();
        return follow(search, SearchResultActivity.class);
    }

    /**
     * Runs the screen for the given time as the display would: draws the window every 16 ms (so drawer
     * slides and scrolls move) and advances the main looper clock (so frame callbacks and delayed posts run).
     */
    public static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 16) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The next activity the given one started (waiting for the network if it comes from a reply). */
    public static Intent started(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The row of the list that shows the given text, scrolled into view. */
    public static View row(RecyclerView list, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
