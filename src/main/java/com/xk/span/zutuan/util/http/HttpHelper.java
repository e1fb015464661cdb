package com.xk.span.zutuan.util.http;

import android.content.Context;

import com.xk.span.zutuan.greendao.gen.CacheDao;
import com.xk.span.zutuan.greendao.gen.CacheEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous POST of serialized protobuf bodies over one shared OkHttpClient; callbacks run on OkHttp's thread.
 */
public class HttpHelper {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final OkHttpClient client = new OkHttpClient();

    /** POSTs body to url, sending the ETag cached for this body (key new String(body)) as If-None-Match. */
    public static void post(Context context, byte[] body, String url, Callback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(OCTET_STREAM, body));
        CacheEntity cached = cachedEntry(body);
        if (cached != null) {
            builder.header("If-None-Match", cached.getEtag());
        }
        client.newCall(builder.build()).enqueue(callback);
    }

    /** POSTs body to map.get("url"); every other entry with a value is sent as a header. */
    public static void post(byte[] body, HashMap<String, String> map, Callback callback) {
        Request.Builder builder = new Request.Builder()
                .url(map.get("url"))
                .post(RequestBody.create(OCTET_STREAM, body));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!"url".equals(entry.getKey()) && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(builder.build()).enqueue(callback);
    }

    /** The reply cached for this request body (key new String(body)), or null. */
    static CacheEntity cachedEntry(byte[] body) {
        if (body == null) {
            return null;
        }
        List<CacheEntity> cached = new CacheDao().queryByKey(new String(body));
        return cached == null ? null : cached.get(0);
    }
}
