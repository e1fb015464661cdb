package com.xk.span.zutuan.util.http;

import android.app.Activity;
import android.content.Context;

import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.greendao.gen.CacheDao;
import com.xk.span.zutuan.greendao.gen.CacheEntity;

import java.io.IOException;
import java.util.List;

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
            byte[] cached = cachedData(requestBody);
            if (cached != null) {
                return cached;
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

    private static byte[] cachedData(byte[] requestBody) {
        if (requestBody == null || MainApplication.getInstance() == null) {
            return null;
        }
        List<CacheEntity> cached = new CacheDao().queryByKey(new String(requestBody));
        if (cached == null) {
            return null;
        }
        return cached.get(0).getData();
    }
}
