// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): sign-in that always signs in one local account.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

/**
 * Signs in a single fixed local account (no server, no UI) and signs it out again. Callbacks are called
 * before the method returns.
 */
public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Session session = new Session();

    private AlibcLogin() {
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** Signs in the local account and reports success. */
    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        // Signs in one fixed account at once with no sign-in screen; the real AlibcLogin shows
        // Taobao's sign-in and calls back later.
        Session signedIn = new Session();
        signedIn.openId = "local-openid";
        signedIn.nick = "本地用户";
        signedIn.avatarUrl = "http://app.example/img/avatar.png";
        signedIn.openSid = "local-sid";
        session = signedIn;
        callback.onSuccess();
    }

    /** The current account; its fields are null when signed out. */
    public Session getSession() {
        return session;
    }

    /** Signs out and reports success. */
    public void logout(Activity activity, LogoutCallback callback) {
        session = new Session();
        callback.onSuccess();
    }
}
