// Stand-in for ShareSDK: the WeChat moments platform name (sharing goes through Android's own share chooser).
package cn.sharesdk.wechat.moments;

/**
 * Holds the platform name passed to ShareSDK and OnekeyShare.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
