// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): result callback of AlibcTrade.show.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

/**
 * Told how a trade page ended.
 */
public interface AlibcTradeCallback {

    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
