/*
 * A plain view whose only drawing is a fixed background color set in its constructor; it is built
 * from XML through the two-argument constructor.
 */
package com.xk.span.zutuan.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder shown while loading: a solid square.
 */
public class LoadingView extends View {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#cc0244"));
    }

    public void startLoading() {
    }

    public void stopLoading() {
    }
}
