// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): a page given by an explicit URL.
package com.alibaba.baichuan.android.trade.page;

/**
 * Opens the given URL.
 */
public class AlibcPage extends AlibcBasePage {

    public AlibcPage(String url) {
        super(url);
    }
}
