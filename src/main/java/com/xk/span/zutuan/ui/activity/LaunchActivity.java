/*
 * Sends one request at start-up and turns its answer into stored settings and the main screen.
 * onCreate builds a Pid.PidParams message and posts its bytes. The callback either shows a toast
 * on failure, or parses a Pid.PidData, copies its text and number maps into the getConfig
 * preferences and starts MainActivity with the parsed data. The toast and the screen switch go
 * through runOnUiThread, so they run on the UI thread whichever thread the callback comes on.
 * After a failure the launch layout stays on screen and nothing retries.
 */
package com.xk.span.zutuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.request.DeviceInfoFactory;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.util.http.HttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Start screen: fetches the configuration, stores it in "getConfig" and opens the main screen with it.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_launch);

        // ApiType is 0 until a configuration has been stored.
        Pid.PidParams params = Pid.PidParams.newBuilder()
                .setApiType(new AppConfig(this).apiType)
                .setD(new DeviceInfoFactory().buildPidDeviceInfo(this))
                .build();
        // The target URL travels in this map under the key "url", not as a separate argument.
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "http://app.example/api/pid");
        HttpHelper.post(params.toByteArray(), map, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LaunchActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Pid.PidData pidData;
                try {
                    // A non-2xx status is turned into an IOException, so it takes the same failure
                    // path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // For a malformed body, parseFrom throws InvalidProtocolBufferException, which
                    // is an IOException, so that case also ends in onFailure.
                    pidData = Pid.PidData.parseFrom(response.body().bytes());
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // The preferences are written on the callback's thread, before the screen switch
                // is posted.
                PrefsHelper prefs = new PrefsHelper(LaunchActivity.this, "getConfig");
                for (Map.Entry<String, String> entry : pidData.getTextConfigMap().entrySet()) {
                    prefs.putString(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, Long> entry : pidData.getNumberConfigMap().entrySet()) {
                    prefs.putLong(entry.getKey(), entry.getValue());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LaunchActivity.this, MainActivity.class).putExtra("pidData", pidData));
                        // finish removes the launch screen from the back stack, so pressing back
                        // in MainActivity does not return here.
                        finish();
                    }
                });
            }
        });
    }
}
