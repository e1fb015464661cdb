/*
 * Shows one theme's item list. It reads a theme id from the launching intent, requests the theme
 * title and the first page of items, and appends later pages when the user pulls to load more.
 * Both requests post serialized parameters and share an ETag cache keyed by the request bytes, so
 * a 304 answer is served from the body stored after an earlier 200. Paging state lives in pageNum
 * and mHasMore: the refresh delegate callbacks change it before each request, and the response
 * handlers correct it afterwards. UI work from the network callbacks goes through runOnUiThread.
 */
package com.xk.span.zutuan.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.util.http.ResponseDecoder;
import com.xk.span.zutuan.adapter.ShopInfoAdapter;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.greendao.gen.CacheDao;
import com.xk.span.zutuan.greendao.gen.CacheEntity;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.Theme;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.List;

public class ThemeActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    protected LinearLayout mLinearBack;
    protected TextView mTextThemeTitle;
    protected RecyclerView mRecyTheme;
    public ShopInfoAdapter mAdapter;
    protected BGARefreshLayout mBGARefreshLayout;
    private Handler mHandler = new Handler();
    protected ImageView mBackTop;
    public int mOutId;
    /**
     * Set after every page, true only when that page held 20 or more items; load-more is refused
     * while it is false.
     */
    private boolean mHasMore;
    private AppConfig mGetPidData;
    public CusGridLayoutManager mManager;
    protected AutoLinearLayout mBgTheme;
    protected AutoLinearLayout mHeaderTheme;
    /**
     * Starts at 1. Refresh resets it to 1, load-more increments it, and an empty or failed later
     * page decrements it back.
     */
    int pageNum = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_theme);
        // initView must run first because it reads mOutId from the intent and creates the adapter
        // and refresh layout that both requests and their callbacks use. The title request and the
        // first-page request run without waiting for each other.
        initView();
        initConfig();
        initData();
        initRefresh();
    }


    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        // The second argument enables loading more in this refresh holder, which the load-more
        // view below relies on.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout bgaRefreshLayout) {
        // Waits 300 ms, then restarts from page 1. The adapter is cleared before the request so
        // the new first page is not appended after the old items; the response or failure handler
        // ends the refresh.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                mAdapter.clear();
                initData();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // The page number is raised here, before the request is posted, so initData serializes the
        // next page; the handlers undo this if that page fails or comes back empty. Returning
        // false tells the layout there is nothing more to load.
        if (mHasMore) {
            pageNum++;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
            return true;
        }
        return false;
    }

    private void initData() {
        RequestParamSerializer mParamSerializer = new RequestParamSerializer(this);
        // The serialized bytes also serve, as a String, as the cache key for this exact page and
        // theme.
        final byte[] bytes = RequestParamSerializer.serializeStarShopParams(pageNum, 5, mOutId, 0, 0);
        HttpHelper.post(this, bytes, "https://api.service.example/api/itemmid", new ApiCallback() {
            public byte[] mBytes;
            public List<ShopInfor.ItemModel> data ;

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                super.onFailure(call, e);
                ThemeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed later page gives its number back, so the next load-more retries
                        // the same page, while page 1 stays 1. Example: loading page 3 fails, so
                        // pageNum returns to 2.
                        if (pageNum != 1) {
                            pageNum--;
                        }
                        mBGARefreshLayout.endLoadingMore();
                        mBGARefreshLayout.endRefreshing();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                super.onResponse(call, response);
                // decode returns the body bytes or null. A 304 below replaces this with the cached
                // body.
                mBytes = ResponseDecoder.decode(ThemeActivity.this, ThemeActivity.this, mBGARefreshLayout, response, bytes);
                // On 200 with an ETag, the decoded body is stored under the request key. On 304,
                // the data of the first cached entry for that key is used instead.
                if (response.code() == 200) {
                    if (response.headers().get("ETag") != null) {
                        CacheEntity entity = new CacheEntity(null, new String(bytes), mBytes, response.headers().get("ETag"));
                        CacheDao dao = new CacheDao();
                        dao.insert(entity);
                    }
                } else if (response.code() == 304) {
                    CacheDao dao = new CacheDao();
                    List<CacheEntity> entitys = dao.queryByKey(new String(bytes));
                    if (entitys == null) {
                        return;
                    }
                    mBytes = entitys.get(0).getData();
                }
                if (mBytes == null) {
                    return;
                }
                // Parsing runs on the callback's thread, and only the resulting list is handed to
                // the UI thread.
                data = ShopInfor.ShopInfoData.parseFrom(mBytes).getDataList();
                ThemeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fewer than 20 items marks the last page, so load-more is switched off
                        // and the footer is set to state 1. Example: page 2 returns 0 items, so
                        // pageNum goes back to 1, loading-more ends and nothing is added. An empty
                        // page 1 still falls through and adds the empty list.
                        if (data.size() < 20) {
                            mHasMore = false;
                            mAdapter.setFooterState(1);
                            if (pageNum != 1 && data.size() == 0) {
                                pageNum--;
                                mBGARefreshLayout.endLoadingMore();
                                return;
                            }
                        } else {
                            mHasMore = true;
                            mAdapter.setFooterState(0);
                        }
                        mAdapter.addItems(data);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setOnItemClickListener(new ShopInfoAdapter.ShopItemClickListener() {
                            @Override
                            public void onItemClick(View v, ShopInfor.ItemModel model) {
                                // An item counts as a coupon item when its show price exceeds its
                                // EHY price by more than 1000. For example, 5000 and 3800 differ
                                // by 1200, giving true, which jumpWithConfirm receives.
                                boolean isCouponShop = model.getShowPrice() - model.getEHYPrice() > 1000 ? true : false;
                                JumpHelper jumpHelper = new JumpHelper(ThemeActivity.this);
                                jumpHelper.jumpWithConfirm(ThemeActivity.this, isCouponShop, model);
                            }
                        });
                        // Both ends are called because this one handler serves both refresh and
                        // load-more.
                        mBGARefreshLayout.endLoadingMore();
                        mBGARefreshLayout.endRefreshing();
                    }
                });
            }
        });
    }

    private void initConfig() {
        RequestParamSerializer mParamSerializer = new RequestParamSerializer(this);
        // Only mOutId is sent, and these request bytes again form the cache key.
        final byte[] bytes = RequestParamSerializer.serializeThemeParams(mOutId);
        HttpHelper.post(this, bytes, "https://api.service.example/api/theme", new ApiCallback() {
            public byte[] mBytes;

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    // Unlike the item request, the 200 body is read raw here rather than through
                    // ResponseDecoder.
                    mBytes = response.body().bytes();
                    if (response.headers().get("ETag") != null) {
                        CacheEntity entity = new CacheEntity(null, new String(bytes), mBytes, response.headers().get("ETag"));
                        CacheDao dao = new CacheDao();
                        dao.insert(entity);
                    }
                } else if (response.code() == 304) {
                    CacheDao dao = new CacheDao();
                    List<CacheEntity> entitys = dao.queryByKey(new String(bytes));
                    if (entitys == null) {
                        return;
                    }
                    mBytes = entitys.get(0).getData();
                }
                if (mBytes == null) {
                    return;
                }
                // Only the title is used, and it is applied on the UI thread only when the parsed
                // model is non-null.
                final Theme.ThemeModel data = Theme.ThemeData.parseFrom(mBytes).getData();
                ThemeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            mTextThemeTitle.setText(data.getTitle());
                        }
                    }
                });
            }


            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A failure only runs the base handling, and the title keeps whatever the layout
                // shows.
                super.onFailure(call, e);
            }
        });
    }


    private void initView() {
        mLinearBack = (LinearLayout) findViewById(R.id.linear_back);
        mLinearBack.setOnClickListener(this);
        mTextThemeTitle = (TextView) findViewById(R.id.text_themeTitle);
        mRecyTheme = (RecyclerView) findViewById(R.id.recy_theme);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.BGA_refreshLayout);
        mBackTop = (ImageView) findViewById(R.id.back_top);
        mBgTheme = (AutoLinearLayout) findViewById(R.id.bg_theme);

        mGetPidData = new AppConfig(this);
        // Span count 1 gives a single column, paired with display mode 1 on the adapter, the same
        // pairing ThemeOrderActivity uses for its list mode.
        mManager = new CusGridLayoutManager(this, 1);
        mRecyTheme.setLayoutManager(mManager);
        mAdapter = new ShopInfoAdapter();
        mAdapter.setDisplayMode(1);
        mAdapter.setContext(this);
        mRecyTheme.setAdapter(mAdapter);
        // Defaults to 0 when the intent carries no outId extra.
        mOutId = getIntent().getIntExtra("outId", 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_back) {
            this.finish();
        }
    }

    /**
     * Writes nothing and skips the base call, so no instance state goes into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


}
