// Stand-in for the Alibaba account SDK (sign-in service not rebuilt; a plain stand-in): result of a sign-out.
package com.ali.auth.third.login.callback;

/**
 * Told whether the sign-out succeeded.
 */
public interface LogoutCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
