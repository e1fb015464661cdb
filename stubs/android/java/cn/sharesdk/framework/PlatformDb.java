// Stand-in for ShareSDK: the stored account of a platform; there is never a signed-in account, so values are "".
package cn.sharesdk.framework;

/**
 * Account data of a platform. No account is ever authorised here, so every value is empty.
 */
public class PlatformDb {

    public String getUserId() {
        // Always empty; ShareSDK returns the authorised user's id.
        return "";
    }

    public String getUserIcon() {
        return "";
    }
}
