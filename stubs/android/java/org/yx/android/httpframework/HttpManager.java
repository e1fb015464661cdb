// Stand-in for org.yx.android.httpframework: asynchronous GET over okhttp3 with results posted to the main thread.
package org.yx.android.httpframework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs GET requests on okhttp's threads and calls the handler on the main thread: 2xx responses go to
 * {@code onSuccess}, everything else to {@code onFailure}.
 */
public class HttpManager {

    private static final HttpManager INSTANCE = new HttpManager();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /** Starts a GET of {@code url}; {@code context} is not needed by this implementation. */
    public void get(Context context, String url, final HttpResponseHandler handler) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            deliverFailure(handler, 0, null, null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(handler, 0, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final Header[] headers = toHeaders(response.headers());
                final byte[] body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? new byte[0] : responseBody.bytes();
                } catch (IOException e) {
                    deliverFailure(handler, code, headers, null, e);
                    return;
                }
                if (response.isSuccessful()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(code, headers, body);
                        }
                    });
                } else {
                    deliverFailure(handler, code, headers, body, new IOException("HTTP " + code));
                }
            }
        });
    }

    private void deliverFailure(final HttpResponseHandler handler, final int code, final Header[] headers,
                                final byte[] body, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(code, headers, body, error);
            }
        });
    }

    private static Header[] toHeaders(Headers headers) {
        Header[] result = new Header[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            result[i] = new BasicHeader(headers.name(i), headers.value(i));
        }
        return result;
    }
}
