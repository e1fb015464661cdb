// Stand-in for ShareSDK: the QQ platform name (sharing goes through Android's own share chooser).
package cn.sharesdk.tencent.qq;

/**
 * Holds the platform name passed to ShareSDK and OnekeyShare.
 */
public class QQ {

    public static final String NAME = "QQ";
}
