// Stand-in for Baidu push: a plain no-op (the push service is not rebuilt).
package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Accepts the push start request and does nothing with it.
 */
public class PushManager {

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
