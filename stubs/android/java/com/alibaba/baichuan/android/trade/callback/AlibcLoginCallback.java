// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): result callback of AlibcLogin.showLogin.
package com.alibaba.baichuan.android.trade.callback;

/**
 * Told whether the sign-in succeeded.
 */
public interface AlibcLoginCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
