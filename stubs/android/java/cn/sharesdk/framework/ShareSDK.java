// Stand-in for ShareSDK: hands out Platform objects that share through Android's own share chooser.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Entry point for looking up a share platform by name.
 */
public class ShareSDK {

    private ShareSDK() {
    }

    /** Returns the platform called {@code name} (one of the NAME constants). */
    public static Platform getPlatform(String name) {
        // Any name yields a new Platform; ShareSDK gives null for unknown names.
        return new Platform(name);
    }

    /** The running application, found through the framework because the callers pass no Context here. */
    static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
