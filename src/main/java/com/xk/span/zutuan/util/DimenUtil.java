package com.xk.span.zutuan.util;

import android.content.Context;

/**
 * dp to pixel conversion with the display density of the given context.
 */
public class DimenUtil {
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
