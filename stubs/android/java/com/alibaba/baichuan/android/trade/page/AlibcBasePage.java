// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): a page that AlibcTrade.show opens, identified by its URL.
package com.alibaba.baichuan.android.trade.page;

/**
 * A trade page; {@link #getUrl} is what gets opened.
 */
public abstract class AlibcBasePage {

    private final String url;

    protected AlibcBasePage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
