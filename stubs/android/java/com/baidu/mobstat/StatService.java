// Stand-in for Baidu mobile statistics: a plain no-op (the analytics service is not rebuilt).
package com.baidu.mobstat;

import android.content.Context;

/**
 * Accepts the analytics settings and does nothing with them.
 */
public class StatService {

    private StatService() {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean withManifest) {
    }
}
