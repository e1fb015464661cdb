/*
 * Gives OkHttp callbacks empty default handlers, so subclasses override only what they need and
 * the base methods ignore both responses and failures.
 */
package com.xk.span.zutuan.util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class ApiCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {

    }

    @Override
    public void onFailure(Call call, IOException e) {

    }
}
