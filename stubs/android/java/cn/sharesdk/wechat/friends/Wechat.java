// Stand-in for ShareSDK: the WeChat friends platform name (sharing goes through Android's own share chooser).
package cn.sharesdk.wechat.friends;

/**
 * Holds the platform name passed to ShareSDK and OnekeyShare.
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
