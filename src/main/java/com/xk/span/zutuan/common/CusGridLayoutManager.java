/*
 * A GridLayoutManager subclass that adds nothing; with this constructor, rows are laid out
 * vertically with spanCount cells each.
 */
package com.xk.span.zutuan.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The lists' GridLayoutManager.
 */
public class CusGridLayoutManager extends GridLayoutManager {

    public CusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
