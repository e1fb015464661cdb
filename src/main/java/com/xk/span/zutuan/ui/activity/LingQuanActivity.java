/*
 * Shows one web page chosen from the launching Intent. couponUrl reads the TAG extra and decides
 * which other extras form the URL, and the WebView loads that URL inside the app with JavaScript
 * enabled. The back bar closes the screen.
 */
package com.xk.span.zutuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;

/**
 * Coupon web page, opened when the Taobao app cannot show it.
 */
public class LingQuanActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_lingquan);
        ((TextView) findViewById(R.id.text_title)).setText("领券");
        findViewById(R.id.linear_back).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks and redirects inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(couponUrl(getIntent()));
    }

    /**
     * TAG "WQ" carries clickUrl, "TDJ" ds_item_click, "URL_TB" the edetail parameters (Pid may
     * already end with "&src=..."); without TAG the URL is twoTickUrl.
     */
    private String couponUrl(Intent intent) {
        String tag = intent.getStringExtra("TAG");
        // The constant comes first in each equals call, so a missing TAG (null) falls through to
        // the last branch.
        if ("WQ".equals(tag)) {
            return intent.getStringExtra("clickUrl");
        } else if ("TDJ".equals(tag)) {
            return intent.getStringExtra("ds_item_click");
        } else if ("URL_TB".equals(tag)) {
            // The three extras are appended exactly as given; a missing extra becomes the text
            // "null" in the URL.
            return "http://uland.taobao.com/coupon/edetail?activityId=" + intent.getStringExtra("ActivityId")
                    + "&itemId=" + intent.getStringExtra("Nid") + "&pid=" + intent.getStringExtra("Pid");
        } else {
            return intent.getStringExtra("twoTickUrl");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_back) {
            finish();
        }
    }
}
