/*
 * Lists the items of one theme with a sort choice and a grid/list toggle. Setup ends by starting a
 * refresh, and its delegate callback clears the list to page 1 and calls initData. Every sort
 * change clears the adapter and starts a refresh in the same way, so each reload passes through
 * the refresh delegate. initData checks connectivity, sends the page number, the theme id from the
 * intent and the current sort code, then appends the parsed page on the UI thread while keeping
 * pageNum and mHasMore in step with the page size. The toggle swaps between two layout managers
 * over one adapter and keeps the first visible item in view.
 */
package com.xk.span.zutuan.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.ScrollHelper;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.util.http.NetworkChecker;
import com.xk.span.zutuan.util.http.ResponseDecoder;
import com.xk.span.zutuan.adapter.ShopInfoAdapter;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.common.RecyclerViewHelper;
import com.xk.span.zutuan.model.ShopInfor;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.List;

public class ThemeOrderActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    protected RadioButton mZonghe;
    protected RadioButton mXiaoliang;
    protected RadioGroup mFilterGp;
    protected ImageView mImageGrid;
    protected ImageView mImageLinear;
    protected AutoRelativeLayout mChangeLayout;
    protected RecyclerView mRecyInner;
    protected BGARefreshLayout mBGARefreshLayout;
    public ShopInfoAdapter innerRecyAdapter;
    private Handler mHandler = new Handler();
    protected ImageView mBackTop;
    public AppConfig mGetPidData;
    protected LinearLayout mLl;
    /**
     * Two columns for grid mode and one for list mode. Both stay alive so the toggle can swap them
     * and read the first visible position from whichever one is current.
     */
    public CusGridLayoutManager gridLayoutManager;
    public CusGridLayoutManager linearLayoutManager;
    private View mPopupView;
    private PopupWindow mPopupWindow;
    protected TextView mTextZh;
    protected TextView mTextAscending;
    protected TextView mTextDescending;
    private boolean isDefault = true;
    /**
     * Starts at 1. Refresh resets it, load-more increments it, and an empty or failed later page
     * decrements it.
     */
    int pageNum = 1;
    /**
     * True only when the last page had 20 or more items; load-more is refused while it is false.
     */
    private boolean mHasMore;
    /**
     * Sort code sent with each item request: 0 from the first popup choice, 1 from the second
     * radio button, and 2 and 3 from the ascending and descending popup choices.
     */
    int order = 0;
    protected AutoLinearLayout mImageLeftBack;
    protected TextView mTvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_theme_order);
        // initView also wires the refresh delegate and starts the first refresh, so no separate
        // data call is needed here.
        initView();
    }



    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout bgaRefreshLayout) {
        // After 300 ms, restarts at page 1 with an empty adapter. This is the only place pageNum
        // returns to 1, and sort changes reach it through beginRefreshing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                innerRecyAdapter.clear();

                initData();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Unlike the plain theme screen, pageNum is raised inside the posted runnable, just before
        // initData reads it. Returning false tells the layout that nothing more will load.
        if (mHasMore) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pageNum++;
                    initData();
                }
            });
            return true;
        }
        return false;
    }

    private void initData() {

        // The theme id is read from the intent again on each request and defaults to 0.
        int outId = getIntent().getIntExtra("outId", 0);
        final NetworkChecker mChecker = new NetworkChecker();
        // Without a connection no request is made; a short toast is shown and both loading states
        // end at once.
        if (NetworkChecker.isNetworkAvailable(this)) {
            RequestParamSerializer mParamSerializer = new RequestParamSerializer(this);
            // From this screen, only the page number and the sort code change between calls.
            final byte[] bytes = RequestParamSerializer.serializeStarShopParams(pageNum, 5, outId, order, 0);
            HttpHelper.post(this, bytes, "https://api.service.example/api/itemmid", new ApiCallback() {

                public byte[] mBytes;
                public List<ShopInfor.ItemModel> data;

                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    super.onFailure(call, e);
                    ThemeOrderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed later page gives its number back so the next load-more
                            // retries it; for example, a failed page 3 leaves pageNum at 2.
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
                    // There is no ETag handling here, and a null decode result leaves the list
                    // unchanged.
                    mBytes = ResponseDecoder.decode(ThemeOrderActivity.this, ThemeOrderActivity.this, mBGARefreshLayout, response, bytes);
                    if (mBytes != null) {

                        data = ShopInfor.ShopInfoData.parseFrom(mBytes).getDataList();
                        ThemeOrderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Fewer than 20 items ends paging. Example: on page 4, 0 items put
                                // pageNum back to 3 and stop the load-more view without adding
                                // anything. 7 items are added with the footer in state 1 and
                                // load-more off.
                                if (data.size() < 20) {
                                    mHasMore = false;
                                    innerRecyAdapter.setFooterState(1);
                                    if (pageNum != 1 && data.size() == 0) {
                                        pageNum--;
                                        mBGARefreshLayout.endLoadingMore();
                                        return;
                                    }
                                } else {
                                    mHasMore = true;
                                    innerRecyAdapter.setFooterState(0);
                                }
                                innerRecyAdapter.addItems(data);
                                RecyclerViewHelper.setupBackTop(mRecyInner, gridLayoutManager, mBackTop, innerRecyAdapter);//监听顶部按钮添加监听事件

                                innerRecyAdapter.notifyDataSetChanged();
                                innerRecyAdapter.setOnItemClickListener(new ShopInfoAdapter.ShopItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, ShopInfor.ItemModel model) {
                                        // Coupon flag: true when show price minus EHY price is
                                        // over 1000. For example, 2000 and 1200 differ by 800,
                                        // giving false.
                                        boolean isCouponShop = model.getShowPrice() - model.getEHYPrice() > 1000 ? true : false;
                                        JumpHelper jumpHelper = new JumpHelper(ThemeOrderActivity.this);
                                        jumpHelper.jumpWithConfirm(ThemeOrderActivity.this, isCouponShop, model);
                                    }
                                });
                                mBGARefreshLayout.endLoadingMore();
                                mBGARefreshLayout.endRefreshing();
                            }
                        });
                    }
                }
            });
        } else {
            Toast.makeText(ThemeOrderActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zonghe) {
            // The sort button toggles the popup under itself instead of sorting directly.
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(v);
            } else {
                mPopupWindow.dismiss();
            }
        } else if (v.getId() == R.id.xiaoliang) {
            // Each sort choice sets the code, empties the list and starts a refresh; the refresh
            // callback then resets pageNum and reloads with the new order.
            order = 1;
            innerRecyAdapter.clear();
            mBGARefreshLayout.beginRefreshing();

        } else if (v.getId() == R.id.text_zh) {
            // Popup choices also copy their label onto the sort button so it shows the active
            // choice.
            mZonghe.setText(mTextZh.getText());
            mPopupWindow.dismiss();
            order = 0;
            innerRecyAdapter.clear();
            mBGARefreshLayout.beginRefreshing();

        } else if (v.getId() == R.id.text_ascending) {
            mZonghe.setText(mTextAscending.getText());
            mPopupWindow.dismiss();
            order = 2;
            innerRecyAdapter.clear();
            mBGARefreshLayout.beginRefreshing();

        } else if (v.getId() == R.id.text_descending) {
            mZonghe.setText(mTextDescending.getText());
            mPopupWindow.dismiss();
            order = 3;
            innerRecyAdapter.clear();
            mBGARefreshLayout.beginRefreshing();

        } else if (v.getId() == R.id.image_grid) {
            // The position is read from the grid manager before the swap so the list reopens at
            // the same item. Setting the adapter again makes the RecyclerView rebuild its item
            // views in display mode 1 for the one-column manager.
            int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
            mImageGrid.setVisibility(View.GONE);
            mImageLinear.setVisibility(View.VISIBLE);
            innerRecyAdapter.setDisplayMode(1);
            mRecyInner.setAdapter(innerRecyAdapter);
            mRecyInner.setLayoutManager(linearLayoutManager);
            ScrollHelper.scrollToItem(linearLayoutManager, mRecyInner, firstPosition);
            innerRecyAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.image_linear) {
            // Mirrors the grid branch: display mode 0 with the two-column manager, scrolled to the
            // item that was first visible in the list.
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            mImageGrid.setVisibility(View.VISIBLE);
            mImageLinear.setVisibility(View.GONE);
            innerRecyAdapter.setDisplayMode(0);
            mRecyInner.setAdapter(innerRecyAdapter);
            mRecyInner.setLayoutManager(gridLayoutManager);
            ScrollHelper.scrollToItem(gridLayoutManager, mRecyInner, firstPosition);
            innerRecyAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.image_leftBack) {
            this.finish();
        }
    }

    private void initView() {
        mZonghe = (RadioButton) findViewById(R.id.zonghe);
        mZonghe.setOnClickListener(this);
        mXiaoliang = (RadioButton) findViewById(R.id.xiaoliang);
        mXiaoliang.setOnClickListener(this);
        mFilterGp = (RadioGroup) findViewById(R.id.filter_gp);
        mImageGrid = (ImageView) findViewById(R.id.image_grid);
        mImageGrid.setOnClickListener(this);
        mImageLinear = (ImageView) findViewById(R.id.image_linear);
        mImageLinear.setOnClickListener(this);
        mChangeLayout = (AutoRelativeLayout) findViewById(R.id.change_layout);
        mRecyInner = (RecyclerView) findViewById(R.id.recy_Inner);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.BGA_refreshLayout);
        mBackTop = (ImageView) findViewById(R.id.back_top);
        mLl = (LinearLayout) findViewById(R.id.ll);
        mTvTitle = (TextView) findViewById(R.id.tv_title);//标题
        mImageLeftBack = (AutoLinearLayout) findViewById(R.id.image_leftBack);
        mImageLeftBack.setOnClickListener(this);

        mPopupView = getLayoutInflater().inflate(R.layout.filter_popup, null);
        // A focusable popup spanning the full width. A non-null background drawable, even one
        // without a bitmap, lets outside touches close it.
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));

        mTextZh = (TextView) mPopupView.findViewById(R.id.text_zh);
        mTextZh.setOnClickListener(this);
        mTextAscending = (TextView) mPopupView.findViewById(R.id.text_ascending);
        mTextAscending.setOnClickListener(this);
        mTextDescending = (TextView) mPopupView.findViewById(R.id.text_descending);
        mTextDescending.setOnClickListener(this);

        // Marks the first sort button checked, matching the initial order of 0.
        mFilterGp.check(R.id.zonghe);
        mGetPidData = new AppConfig(this);
        gridLayoutManager = new CusGridLayoutManager(this, 2);
        linearLayoutManager = new CusGridLayoutManager(this, 1);
        mRecyInner.setLayoutManager(gridLayoutManager);
        innerRecyAdapter = new ShopInfoAdapter();
        innerRecyAdapter.setContext(this);
        mRecyInner.setAdapter(innerRecyAdapter);
        // The delegate and holder must be set before beginRefreshing, because its callback
        // triggers the first load.
        initRefresh();
        mBGARefreshLayout.beginRefreshing();
    }



    /**
     * Writes nothing and skips the base call, so no instance state goes into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
