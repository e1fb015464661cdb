// Stand-in for ShareSDK's OnekeyShare: collects the share fields and hands the share to ShareSDK's platform of that name.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * One share action. {@link #show} shares the title, text and URL on the chosen platform; the image, title-URL
 * and site fields have no place in the stand-in's plain-text share and are ignored.
 */
public class OnekeyShare {

    private String platform;
    private final Platform.ShareParams params = new Platform.ShareParams();

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    /** Not used by the plain-text share. */
    public void setImageUrl(String imageUrl) {
    }

    /** Not used by the plain-text share. */
    public void setTitleUrl(String titleUrl) {
    }

    /** A share with a URL is a web page share. */
    public void setUrl(String url) {
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setUrl(url);
    }

    /** Not used by the plain-text share. */
    public void setSite(String site) {
    }

    /** Not used by the plain-text share. */
    public void setSiteUrl(String siteUrl) {
    }

    /** Nothing to switch off: no platform sign-in happens here. */
    public void disableSSOWhenAuthorize() {
    }

    /** Shares on the chosen platform. */
    public void show(Context context) {
        // Ignores the context and shares at once with no share menu or editor, unlike
        // OnekeyShare's show.
        ShareSDK.getPlatform(platform).share(params);
    }
}
