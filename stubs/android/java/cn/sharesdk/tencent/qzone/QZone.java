// Stand-in for ShareSDK: the QZone platform name (sharing goes through Android's own share chooser).
package cn.sharesdk.tencent.qzone;

/**
 * Holds the platform name passed to ShareSDK and OnekeyShare.
 */
public class QZone {

    public static final String NAME = "QZone";
}
