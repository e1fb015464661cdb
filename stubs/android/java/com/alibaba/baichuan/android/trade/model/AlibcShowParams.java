// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): display options of AlibcTrade.show.
package com.alibaba.baichuan.android.trade.model;

/**
 * Display options; a plain URL is always opened the same way, so nothing is kept.
 */
public class AlibcShowParams {

    /**
     * Discards openType and needPush, which the Baichuan class keeps for the trade page.
     */
    public AlibcShowParams(OpenType openType, boolean needPush) {
    }
}
