/*
 * Gives every tab in a TabLayout an equal share of the width and fixed left and right margins by
 * reaching into its private tab strip.
 */
package com.xk.span.zutuan.util;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class TabLayoutHelper {

    public static void setTabStripMargins(TabLayout tabLayout, int start, int end) {
        Class<?> tabClass = tabLayout.getClass();
        // The tab strip is private in TabLayout, so it is read via reflection
        Field tabStrip = null;
        try {
            // getDeclaredField looks only at the exact runtime class, so for a TabLayout subclass
            // the field is not found and the method returns without changes.
            tabStrip = tabClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // start and end are in dp and are converted using the system display metrics. For example,
        // 8 dp at density 2.0 gives 16 px, and any fraction is truncated.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, start, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, end,Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip equally among all tabs, and padding is
            // cleared so only these margins separate them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
