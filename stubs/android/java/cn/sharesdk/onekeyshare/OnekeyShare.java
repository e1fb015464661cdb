// Stand-in for ShareSDK's OnekeyShare: collects the share fields and opens Android's own ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * One share action. {@link #show} sends title, text and URL as plain text through the system chooser;
 * the image, title-URL and site fields have no place in a plain-text share and are ignored.
 */
public class OnekeyShare {

    private String platform;
    private String title;
    private String text;
    private String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Not used by the system chooser. */
    public void setImageUrl(String imageUrl) {
    }

    /** Not used by the system chooser. */
    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Not used by the system chooser. */
    public void setSite(String site) {
    }

    /** Not used by the system chooser. */
    public void setSiteUrl(String siteUrl) {
    }

    /** Nothing to switch off: no platform sign-in happens here. */
    public void disableSSOWhenAuthorize() {
    }

    /** Opens the system share chooser with "title, text, url" as the shared text. */
    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{title, text, url}) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, platform);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (RuntimeException ignored) {
            // No activity can take a text share: nothing to show.
        }
    }
}
