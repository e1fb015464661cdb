// Stand-in for ShareSDK: a share target whose share() opens Android's own ACTION_SEND chooser with the parameters.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * One named share platform. Sharing sends the title, text and URL as plain text through the system chooser.
 */
public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    /** What to share. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }

    /** Opens the system share chooser with the title, text and (for web pages) URL of {@code params}. */
    public void share(ShareParams params) {
        // ShareSDK hands the share to the platform's own app or API; this builds one plain-text
        // ACTION_SEND in the system chooser and quietly drops the share when there is no context
        // or no receiver.
        Context context = ShareSDK.appContext();
        if (context == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{params.title, params.text,
                params.shareType == SHARE_WEBPAGE ? params.url : null}) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, name);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (RuntimeException ignored) {
            // No activity can take a text share: nothing to show.
        }
    }
}
