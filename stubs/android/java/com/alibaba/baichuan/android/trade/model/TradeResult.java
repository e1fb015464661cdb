// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): the (empty) result of a finished trade.
package com.alibaba.baichuan.android.trade.model;

/**
 * Result handed to AlibcTradeCallback.onTradeSuccess; carries nothing here.
 */
public class TradeResult {
}
