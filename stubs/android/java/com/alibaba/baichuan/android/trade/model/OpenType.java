// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): how a trade page is opened.
package com.alibaba.baichuan.android.trade.model;

/**
 * Requested way of opening a page; this stand-in always opens the URL in a viewer app.
 */
public enum OpenType {
    Native, H5
}
