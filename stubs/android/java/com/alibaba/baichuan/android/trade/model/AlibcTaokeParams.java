// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): affiliate parameters of AlibcTrade.show (callers pass null).
package com.alibaba.baichuan.android.trade.model;

/**
 * Affiliate parameters; carries nothing here.
 */
public class AlibcTaokeParams {
}
