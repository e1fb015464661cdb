package com.xk.span.zutuan.util.http;

import android.app.Activity;
import android.content.Context;

import com.xk.span.zutuan.greendao.gen.CacheEntity;

import java.io.IOException;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import okhttp3.Response;

/**
 * Turns a reply of {@link HttpHelper} into body bytes: 200 gives the body, 304 the cached body of the
 * same request; otherwise (or with nothing cached) it ends the refresh/load-more state and gives null.
 */
public class ResponseDecoder {

    public static byte[] decode(Activity activity, Context context, final BGARefreshLayout refreshLayout,
                                Response response, byte[] requestBody) throws IOException {
        int code = response.code();
        if (code == 200) {
            return response.body().bytes();
        }
        response.close();
        if (code == 304) {
            CacheEntity cached = HttpHelper.cachedEntry(requestBody);
            if (cached != null) {
                return cached.getData();
            }
        }
        Runnable endLoading = new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                }
            }
        };
        if (activity != null) {
            activity.runOnUiThread(endLoading);
        } else if (refreshLayout != null) {
            refreshLayout.post(endLoading);
        }
        return null;
    }
}
