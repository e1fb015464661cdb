// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): opens a trade page's URL with ACTION_VIEW.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

/**
 * Opens trade pages in whatever app views their URL. Safe to call from any thread: the start is posted to
 * the main thread. If nothing can open the page, the callback's {@code onFailure} is called.
 */
public class AlibcTrade {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AlibcTrade() {
    }

    /** Opens {@code page}; the show, affiliate and extra parameters do not affect a plain URL. */
    public static void show(final Activity activity, final AlibcBasePage page, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, Map<String, String> exParams,
                            final AlibcTradeCallback callback) {
        // Only starts an ACTION_VIEW intent for the page URL and never calls onTradeSuccess; the
        // Baichuan SDK opens the page in its own trade view or the Taobao app.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    callback.onFailure(-1, "no activity");
                    return;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
                } catch (RuntimeException e) {
                    callback.onFailure(-1, String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
