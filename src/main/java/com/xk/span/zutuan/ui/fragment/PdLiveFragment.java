/*
 * Shows one product list as a sortable, paged grid or list with pull-to-refresh and load-more, and
 * fetches each page over HTTP. onCreateView runs initViews first, which turns the arguments from
 * newInstance into sortType, filterType, category and outletId and restores the saved layout;
 * onLazyLoad then creates the loading dialog and calls loadData. loadData reads page, sortType and
 * the argument fields to build and post a request, then on the handler appends the parsed items,
 * sets hasMore and the adapter footer, and ends both refresh animations. Refresh resets page to 1
 * and clears the adapter, load-more increments page, and the sort clicks change sortType and start
 * a refresh; loadData dismisses loadingDialog, so onLazyLoad must have run first.
 */
package com.xk.span.zutuan.ui.fragment;

import okhttp3.Call;
import okhttp3.Response;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.ShopInfoAdapter;
import com.xk.span.zutuan.common.LazyFragment;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.common.RecyclerViewHelper;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.util.ScrollHelper;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.util.http.NetworkChecker;
import com.xk.span.zutuan.util.http.ResponseDecoder;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * Acts as its own click listener for the sort and layout controls, and as the refresh delegate
 * that drives page and loadData.
 */
public class PdLiveFragment extends LazyFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_inner, null, false);

        // initViews must run before initRefresh, because initRefresh uses the refreshLayout that
        // initViews finds.
        initViews(rootView);
        initRefresh();

        return rootView;
    }

    protected View rootView;
    protected RecyclerView recyclerView;

    protected BGARefreshLayout refreshLayout;

    protected TextView comprehensiveText;

    protected TextView ascendingText;
    protected TextView descendingText;
    protected RadioButton comprehensiveRadio;
    protected RadioButton salesRadio;
    protected RadioGroup filterGroup;
    protected ImageView gridImage, linearImage;
    protected AutoRelativeLayout changeLayout;
    protected ImageView backTopImage;
    /**
     * Two managers are kept so the layout toggle in onClick can swap between them on the same
     * adapter; the two-column one is also handed to the back-to-top helper.
     */
    GridLayoutManager twoColumnLayoutManager;
    public GridLayoutManager singleColumnLayoutManager;

    private PopupWindow sortPopup;
    private ShopInfoAdapter adapter;

    /**
     * These three are set from the fragment arguments in initViews and are read by loadData when
     * building each request.
     */
    public int filterType;
    public int category;
    public int outletId;
    public AppConfig filterHelper;

    public LoadingDialog loadingDialog;
    /**
     * Starts false and is set after each successful page, so load-more is refused until a page of
     * 20 or more items has arrived.
     */
    private boolean hasMore;

    @Override
    protected void onUserVisible(boolean val) {
        if (val) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLazyLoad() {
        // Created here because every branch of loadData dismisses it, so it must exist before the
        // first load.
        loadingDialog = new LoadingDialog(getContext(), "玩命加载中...");

        loadingDialog.show();
        loadData();
    }

    /**
     * The keys "filter", "cat", "paixu" and "outId" are read back in initViews; a null sortType
     * leaves the default sort selected.
     */
    public static PdLiveFragment newInstance(int filterType, int category, String sortType, int outletId) {

        Bundle bundles = new Bundle();
        bundles.putInt("filter", filterType);
        bundles.putInt("cat", category);
        bundles.putString("paixu", sortType);
        bundles.putInt("outId", outletId);

        PdLiveFragment fragment = new PdLiveFragment();
        fragment.setArguments(bundles);
        return fragment;
    }

    private void initRefresh() {
        refreshLayout.setDelegate(this);

        // The true argument turns on the load-more footer view of this holder, which is paired
        // with setIsShowLoadingMoreView below.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        refreshLayout.setIsShowLoadingMoreView(true);
    }

    private Handler handler = new Handler();

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        // After a 300 ms delay page is reset to 1 and the old rows are cleared before loadData,
        // since loadData sends the current page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                adapter.clear();

                loadData();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true tells the refresh layout a load-more started; false means there is
        // nothing more and no loading view is kept.
        if (hasMore) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Incremented before loadData reads it; an empty reply later undoes this, so
                    // page always names the last page that returned data.
                    page++;
                    loadData();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void loadData() {
        // Each of the three outcomes below (failure, success, offline) dismisses the dialog and
        // ends the refresh layout's animations.
        if (new NetworkChecker().isNetworkAvailable(getContext())) {
            // outletId 0 uses the general item endpoint with filterType; any other outletId uses
            // the item-mid endpoint with outletId instead.
            if (outletId == 0) {
                requestBody = new RequestParamSerializer(getActivity()).serializeShopInfoParams(page, 0, category, sortType, filterType);
                requestUrl = "http://app.example/api/item";
            } else {

                requestBody = new RequestParamSerializer(getActivity()).serializeStarShopParams(page, 5, outletId, sortType, category);
                requestUrl = "http://app.example/api/itemmid";
            }

            // The callback runs off the main thread, so all view work is posted to handler, which
            // was created with the fragment.
            HttpHelper.post(getContext(), requestBody, requestUrl, new ApiCallback() {
                // Kept as fields of the callback so the Runnable posted below can read the decoded
                // body and parsed list.
                public byte[] data;
                public List<ShopInfor.ItemModel> items;

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            loadingDialog.dismiss();
                            refreshLayout.endLoadingMore();
                            refreshLayout.endRefreshing();
                            Toast.makeText(getActivity(), "请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // The decoder returns null for a reply it rejects, which is then routed to
                    // onFailure in the else branch below.
                    data = ResponseDecoder.decode(getActivity(), getContext(), refreshLayout, response, requestBody);
                    if (data != null) {
                        items = ShopInfor.ShopInfoData.parseFrom(data).getDataList();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();

                                // a page with fewer than 20 items is the last one
                                if (items.size() < 20) {
                                    hasMore = false;
                                    adapter.setFooterState(1);
                                    // An empty page after the first undoes the increment and adds
                                    // nothing. For example, page 3 returning 0 items sets page
                                    // back to 2. An empty first page still reaches addItems and
                                    // leaves the list empty.
                                    if (page != 1 && items.size() == 0) {
                                        page--;
                                        refreshLayout.endLoadingMore();
                                        return;
                                    }
                                } else {
                                    hasMore = true;
                                    adapter.setFooterState(0);
                                }
                                adapter.addItems(items);

                                // The back-to-top wiring and item click listener are set again
                                // after every page, not once at setup.
                                RecyclerViewHelper.setupBackTop(recyclerView, twoColumnLayoutManager, backTopImage,
                                        adapter);
                                adapter.notifyDataSetChanged();
                                adapter.setOnItemClickListener(new ShopInfoAdapter.ShopItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, ShopInfor.ItemModel model) {
                                        // Confirmation is asked only when show price exceeds the
                                        // EHY price by more than 1000; for example 5000 minus 3500
                                        // is 1500, so hasConfirm is true.
                                        boolean hasConfirm = model.getShowPrice() - model.getEHYPrice() > 1000;
                                        new JumpHelper(getActivity()).jumpWithConfirm(getActivity(), hasConfirm, model);
                                    }
                                });
                                // Both are ended whichever gesture started the load, so the same
                                // code serves refresh and load-more.
                                refreshLayout.endLoadingMore();
                                refreshLayout.endRefreshing();
                            }
                        });
                    } else {
                        // A reply the decoder rejects ends the loading as a failure does.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });

        } else {
            // Offline, no request is made. The dialog is dismissed and endRefreshing() and
            // endLoadingMore() are called here, just as on failure.
            loadingDialog.dismiss();
            Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
        }
    }

    private void initViews(View rootView) {
        // Besides finding views, this builds the sort popup, maps the "paixu" argument to
        // sortType, copies the other arguments and restores the saved layout mode.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_Inner);

        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.BGA_refreshLayout);
        comprehensiveRadio = (RadioButton) rootView.findViewById(R.id.zonghe);
        comprehensiveRadio.setOnClickListener(this);
        salesRadio = (RadioButton) rootView.findViewById(R.id.xiaoliang);
        salesRadio.setOnClickListener(this);
        filterGroup = (RadioGroup) rootView.findViewById(R.id.filter_gp);

        gridImage = (ImageView) rootView.findViewById(R.id.image_grid);
        gridImage.setOnClickListener(this);
        linearImage = (ImageView) rootView.findViewById(R.id.image_linear);
        linearImage.setOnClickListener(this);
        changeLayout = (AutoRelativeLayout) rootView.findViewById(R.id.change_layout);

        backTopImage = (ImageView) rootView.findViewById(R.id.back_top);

        sortPopupView = getActivity().getLayoutInflater().inflate(R.layout.filter_popup, null);
        // Focusable popup whose outside touches dismiss it; a non-null background is set because
        // older Android versions need one for outside-touch dismissal.
        sortPopup = new PopupWindow(sortPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.setTouchable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        comprehensiveText = (TextView) sortPopupView.findViewById(R.id.text_zh);
        comprehensiveText.setOnClickListener(this);
        ascendingText = (TextView) sortPopupView.findViewById(R.id.text_ascending);
        ascendingText.setOnClickListener(this);
        descendingText = (TextView) sortPopupView.findViewById(R.id.text_descending);
        descendingText.setOnClickListener(this);

        // Maps the label to sortType: for example "价格从低到高" gives 2 and shows the ascending text on
        // the first radio; any other unmatched non-null label gives 3, and null keeps sortType 0.
        String paixu = getArguments().getString("paixu");
        if (paixu != null) {

            if (paixu.equals("默认排序")) {
                filterGroup.check(R.id.zonghe);
                sortType = 0;
            } else if (paixu.equals("销量从多到少")) {
                filterGroup.check(R.id.xiaoliang);
                sortType = 1;
            } else if (paixu.equals("价格从低到高")) {
                comprehensiveRadio.setText(ascendingText.getText());
                comprehensiveRadio.setChecked(true);
                sortType = 2;
            } else {
                comprehensiveRadio.setText(descendingText.getText());
                comprehensiveRadio.setChecked(true);
                sortType = 3;
            }
        } else {
            filterGroup.check(R.id.zonghe);
        }
        filterType = getArguments().getInt("filter");
        category = getArguments().getInt("cat");
        outletId = getArguments().getInt("outId");

        filterHelper = new AppConfig(getActivity());

        // true means the single-column list layout was chosen last time
        String key = filterType + "isDefault" + category;
        // With filterType 2 and category 3 the key is "2isDefault3" in the "pdLive" prefs, so each
        // filter and category pair remembers its own layout.
        PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "pdLive");
        boolean isDefault = prefsHelper.getBoolean(key);

        twoColumnLayoutManager = new GridLayoutManager(getActivity(), 2);
        singleColumnLayoutManager = new GridLayoutManager(getActivity(), 1);
        adapter = new ShopInfoAdapter();
        adapter.setContext(getActivity());
        // Mode 0 pairs with the two-column manager and mode 1 with the single-column one; the
        // visible icon marks the current mode and clicking it switches.
        if (!isDefault) {
            recyclerView.setLayoutManager(twoColumnLayoutManager);
            adapter.setDisplayMode(0);
            gridImage.setVisibility(View.VISIBLE);
            linearImage.setVisibility(View.GONE);
        } else {
            recyclerView.setLayoutManager(singleColumnLayoutManager);
            adapter.setDisplayMode(1);
            gridImage.setVisibility(View.GONE);
            linearImage.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts at 1, is incremented by load-more, decremented after an empty later page, and reset
     * to 1 by refresh.
     */
    int page = 1;
    /**
     * 0 is default order, 1 sales high to low, 2 price low to high and 3 price high to low,
     * matching the labels in initViews.
     */
    int sortType = 0;

    private View sortPopupView;

    @Override
    public void onClick(View view) {
        // The first radio only opens or closes the popup; the popup's three entries and the sales
        // radio set sortType, clear the list and start a refresh, whose delegate resets page to 1.
        if (view.getId() == R.id.zonghe) {
            if (!sortPopup.isShowing()) {
                sortPopup.showAsDropDown(view);
            } else {
                sortPopup.dismiss();
            }
        } else if (view.getId() == R.id.xiaoliang) {
            sortType = 1;
            // sortType is set and the list cleared before refreshLayout.beginRefreshing(), since loadData reads
            // sortType when building the next request.
            adapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_zh) {
            comprehensiveRadio.setText(comprehensiveText.getText());
            sortPopup.dismiss();
            sortType = 0;
            adapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_ascending) {
            comprehensiveRadio.setText(ascendingText.getText());
            sortPopup.dismiss();
            sortType = 2;
            adapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_descending) {
            comprehensiveRadio.setText(descendingText.getText());
            sortPopup.dismiss();
            sortType = 3;
            adapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.image_grid) {
            // Switching from grid to list saves true for this filter and category, so initViews
            // opens in list mode next time.
            String key = filterType + "isDefault" + category;
            PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "pdLive");
            prefsHelper.putBoolean(key, true);
            gridImage.setVisibility(View.GONE);
            linearImage.setVisibility(View.VISIBLE);
            adapter.setDisplayMode(1);
            // The first visible position is taken from the outgoing manager before the swap; if it
            // is 7 in the grid, the list is scrolled to item 7.
            int first = twoColumnLayoutManager.findFirstVisibleItemPosition();
            recyclerView.setLayoutManager(singleColumnLayoutManager);
            // The adapter is set again after the manager swap so its rows are rebuilt for the new
            // display mode.
            recyclerView.setAdapter(adapter);
            ScrollHelper.scrollToItem(singleColumnLayoutManager, recyclerView, first);
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.image_linear) {
            // Reverse of the grid case: saves false, returns to two columns, and keeps the first
            // visible item in view.
            String key = filterType + "isDefault" + category;
            PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "pdLive");
            prefsHelper.putBoolean(key, false);
            gridImage.setVisibility(View.VISIBLE);
            linearImage.setVisibility(View.GONE);
            adapter.setDisplayMode(0);
            int first = singleColumnLayoutManager.findFirstVisibleItemPosition();
            recyclerView.setLayoutManager(twoColumnLayoutManager);
            recyclerView.setAdapter(adapter);
            ScrollHelper.scrollToItem(twoColumnLayoutManager, recyclerView, first);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Overwritten by each loadData call; the response callback passes the current requestBody to
     * the decoder.
     */
    byte[] requestBody;
    String requestUrl;
}
