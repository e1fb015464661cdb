/*
 * Starts the app through AppRun.start and checks the main screen it returns: the four bottom tab
 * labels must read 首页, 精选, 榜单, 我的 in that order, and the home list must come to hold items.
 */
package com.xk.span.zutuan;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.xk.span.zutuan.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The launcher fetches the configuration and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreenWithServerTabsAndHomeItems() {
        MainActivity main = AppRun.start();
        int[] labels = {R.id.bottom_text1, R.id.bottom_text2, R.id.bottom_text3, R.id.bottom_text4};
        String[] expected = {"首页", "精选", "榜单", "我的"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(expected[i], ((TextView) main.findViewById(labels[i])).getText().toString());
        }
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.update_recy);
        // The adapter may still be null, so it is checked first; the wait ends only once the list
        // holds more than 20 items.
        AppRun.waitFor("home items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 20);
    }
}
