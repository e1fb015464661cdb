/*
 * Reuses the title-bar layout of PdLiveActivity, fills frag_container with a RecyclerView built in
 * code, and loads star goods into it with two requests. loadStarItems(1) posts the request for mid
 * type 1. Its reply is appended on the UI thread, and only then is mid type 2 requested, so type 1
 * rows always come first and the footer is set after the second batch. A tap opens the item
 * through JumpHelper, with a confirmation step for large price gaps.
 */
package com.xk.span.zutuan.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.ShopInfoAdapter;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.util.http.ResponseDecoder;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * All star goods (mid types 1 and 2, as in the home star row) in one list.
 */
public class StarShopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before the first request, and touched by replies only inside
     * runOnUiThread.
     */
    private ShopInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pd_live);
        ((TextView) findViewById(R.id.text_title)).setText(new AppConfig(this).starTitle);
        findViewById(R.id.linear_back).setOnClickListener(this);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new CusGridLayoutManager(this, 1));
        adapter = new ShopInfoAdapter();
        adapter.setDisplayMode(1);
        adapter.setContext(this);
        adapter.setOnItemClickListener(new ShopInfoAdapter.ShopItemClickListener() {
            @Override
            public void onItemClick(View v, ShopInfor.ItemModel item) {
                // Confirmation is asked when getShowPrice exceeds getEHYPrice by more than 1000.
                // For example, 5000 and 3500 differ by 1500 and ask first, while 5000 and 4200
                // differ by 800 and jump directly.
                boolean hasConfirm = item.getShowPrice() - item.getEHYPrice() > 1000;
                new JumpHelper(StarShopActivity.this).jumpWithConfirm(StarShopActivity.this, hasConfirm, item);
            }
        });
        recyclerView.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.frag_container)).addView(recyclerView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loadStarItems(1);
    }

    /**
     * Mid type 1 is followed by mid type 2; the footer shows after both.
     */
    private void loadStarItems(final int midType) {
        new RequestParamSerializer(this);
        // Only the second argument changes between the two calls. HttpHelper keys its ETag cache
        // by the body bytes, so each mid type has its own cached reply.
        final byte[] requestBytes = RequestParamSerializer.serializeStarShopParams(1, midType, 0, 0, 0);
        HttpHelper.post(this, requestBytes, "http://app.shopapi.example/api/itemmid", new ApiCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] responseBytes = ResponseDecoder.decode(StarShopActivity.this, StarShopActivity.this, null, response, requestBytes);
                // A null result (neither 200 nor a cached 304) ends the chain here: mid type 2 is
                // never requested and the footer state is not set. No refresh layout is passed in,
                // so decode has nothing to reset.
                if (responseBytes != null) {
                    final List<ShopInfor.ItemModel> items = ShopInfor.ShopInfoData.parseFrom(responseBytes).getDataList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addItems(items);
                            if (midType == 1) {
                                loadStarItems(2);
                            } else {
                                adapter.setFooterState(1);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_back) {
            finish();
        }
    }
}
