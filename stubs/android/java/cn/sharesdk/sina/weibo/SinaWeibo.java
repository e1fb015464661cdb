// Stand-in for ShareSDK: the Weibo platform name (sharing goes through Android's own share chooser).
package cn.sharesdk.sina.weibo;

/**
 * Holds the platform name passed to ShareSDK and OnekeyShare.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
