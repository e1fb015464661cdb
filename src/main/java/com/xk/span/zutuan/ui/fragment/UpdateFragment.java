/*
 * Shows a scrolling goods list whose header holds a banner carousel, five category shortcuts, four
 * entry images, a horizontal star row and a total count. onCreateView inflates the list and
 * header, and initViews binds views, reads the "pid" argument and registers a filter broadcast
 * receiver. loadData then starts three independent chains: star items of types 1 and 2, then goods
 * of types 4 and 3, then numbered pages; two banner lists; and the item count. Network callbacks
 * hand UI work to the handler. The shared fields pageIndex, hasMore and goodsList drive
 * pull-to-refresh and load-more paging.
 */
package com.xk.span.zutuan.ui.fragment;

import okhttp3.Call;
import okhttp3.Response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.stx.xhb.xbanner.XBanner;
import com.umeng.analytics.MobclickAgent;
import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.xk.span.zutuan.request.DeviceInfoFactory;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.util.http.NetworkChecker;
import com.xk.span.zutuan.util.http.ResponseDecoder;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.DimenUtil;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.adapter.BaseShopAdapter;
import com.xk.span.zutuan.adapter.ShopInfoAdapter;
import com.xk.span.zutuan.adapter.ShopInfoAdapter2;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.common.RecyclerViewHelper;
import com.xk.span.zutuan.greendao.gen.CacheTableDao;
import com.xk.span.zutuan.model.Banner;
import com.xk.span.zutuan.model.Count;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.StarShopActivity;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * Acts as its own click listener for the header buttons and as the BGARefreshLayout delegate, so
 * pull-to-refresh and load-more gestures come back to the two onBGARefreshLayout methods below.
 */
public class UpdateFragment extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    protected RecyclerView updateRecycler;
    protected ImageView backTopImage;

    protected AutoRelativeLayout reLoadingLayout;
    protected BGARefreshLayout refreshLayout;

    /**
     * Created with the fragment, so its posts run on the thread that constructed it; network
     * callbacks post their view updates through it instead of touching views from the HTTP
     * callback thread.
     */
    private Handler handler = new Handler();
    private View headerView;
    private boolean isFirstLoad = true;
    /**
     * One-based page number sent by loadItems and loadPage. Load-more raises it before requesting,
     * a failed or empty page lowers it again, and a refresh resets it to 1.
     */
    private int pageIndex = 1;

    protected XBanner bannerView;
    protected ImageView category1Image;
    protected TextView category1Label;
    protected AutoLinearLayout category1Container;
    protected ImageView category2Image;
    protected TextView category2Label;
    protected AutoLinearLayout category2Container;
    protected ImageView category3Image;
    protected TextView category3Label;
    protected AutoLinearLayout category3Container;
    protected ImageView category4Image;
    protected TextView category4Label;
    protected AutoLinearLayout category4Container;
    protected ImageView category5Image;
    protected TextView category5Label;
    protected AutoLinearLayout category5Container;
    protected TextView shopNumText;
    protected ImageView gridViewButton;
    protected ImageView linearViewButton;

    protected RecyclerView starRecycler;
    protected AutoLinearLayout starGoodsLayout;
    protected Button moreButton;
    protected RecyclerView stickRecycler;

    protected ImageView enterImage1;
    protected ImageView enterImage2;
    protected ImageView enterImage3;
    protected ImageView enterImage4;
    protected LinearLayout enterLine1;
    protected LinearLayout enterLine2;

    protected TextView starText;
    protected TextView updateText;

    private CusGridLayoutManager gridLayoutManager;
    public CusGridLayoutManager singleColumnLayoutManager;
    public CusGridLayoutManager stickLayoutManager;
    private ShopInfoAdapter2 goodsAdapter;
    public ShopInfoAdapter stickAdapter;

    public String quanbuAlias;
    public String baoyouAlias;
    public String youhuiAlias;
    public String tianmaoAlias;
    public String juhuasuanAlias;

    public Pid.BaoInfo.IconMaps iconMaps;
    public List<Pid.BaoInfo.IconMaps.IconMap> iconMapList;
    public int iconType;

    private LoadingDialog loadingDialog;
    protected View rootView;

    private AppConfig userConfig;
    public CacheTableDao cacheTableDao;

    /**
     * Set only by loadPage: true after a page of 20 or more items, false after a shorter one. It
     * starts false, so load-more is refused until a full page has arrived.
     */
    public boolean hasMore;

    /**
     * Collects the goods returned for types 4 and 3, in that order. It is handed to the list
     * adapter once both have arrived and is cleared on refresh.
     */
    public List<ShopInfor.ItemModel> goodsList = new ArrayList<>();
    /**
     * Gathers the type 1 and type 2 results of loadStarItems for the horizontal row.
     */
    private List<ShopInfor.ItemModel> starGoodsList = new ArrayList<>();
    /**
     * Holds the items of both banner responses, the first URL's items ahead of the second's, until
     * the header is filled.
     */
    private List<Banner.BannerItem> bannerItems = new ArrayList<>();

    /**
     * Registered on the host activity in initViews and unregistered in onDestroyView, so each
     * registration made for a view is undone when that view is destroyed.
     */
    private BroadcastReceiver filterReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts are inflated without a parent. initViews attaches the header as the list
        // adapter's header view, so the header must already exist when initViews runs.
        rootView = inflater.inflate(R.layout.frag_update, null, false);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_update, null, false);
        initViews(rootView);
        // loadData only starts asynchronous requests. The view updates they post to the handler
        // run after onCreateView has returned, by which time setupRefresh has run.
        loadData();
        setupRefresh();
        return rootView;
    }

    private void loadData() {
        // The three calls start separate chains that run side by side. The star items lead on to
        // the paged list, the first banner URL leads on to the second, and the count stands alone.
        loadStarItems(1);
        loadBanners("http://app.shopapi.example/api/bannerpersion");
        loadItemCount();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupRefresh() {
        // Setting this fragment as the delegate routes pull and load-more gestures to the two
        // callbacks below. The normal holder draws the indicator, and setIsShowLoadingMoreView
        // shows the footer while more items are loading.
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The reset runs 300 ms after the pull starts, on the handler's thread. It rebuilds the
        // list from page 1 by reloading types 4 and 3, which then chain to loadPage.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                // Both must be emptied. loadItems appends to goodsList and then adds the whole
                // list to the adapter, so anything left over would appear twice.
                goodsAdapter.clear();
                goodsList.clear();
                loadItems(4);
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true tells the layout that a load is under way, and loadPage later ends it;
        // returning false leaves the layout idle. Example: if page 2 brought 20 items, pageIndex
        // goes to 3 and page 3 is requested.
        if (hasMore) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageIndex++;
                    loadPage();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * type starts at 1 from loadData. A successful type 1 reply triggers type 2, and type 2 fills
     * the row and moves on to loadItems(4). A failed request at either step skips straight to
     * loadItems(4).
     */
    private void loadStarItems(final int type) {
        if (getActivity() != null) {
            RequestParamSerializer ps = new RequestParamSerializer(getActivity());
            // Unlike loadItems, the page argument here is fixed at 1, so refreshes and load-more
            // do not change what the star row requests.
            final byte[] requestBytes = ps.serializeStarShopParams(1, type, 0, 0, 0);
            HttpHelper.post(getActivity(), requestBytes, "http://app.shopapi.example/api/itemmid", new ApiCallback() {
                public byte[] responseBytes;

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadItems(4);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // The decoder receives the activity, the refresh layout and the original
                    // request bytes. A null result skips parsing and everything after it in this
                    // callback.
                    responseBytes = ResponseDecoder.decode(getActivity(), getActivity(), refreshLayout, response, requestBytes);
                    if (responseBytes != null) {
                        ShopInfor.ShopInfoData shopInforData = ShopInfor.ShopInfoData.parseFrom(responseBytes);
                        List<ShopInfor.ItemModel> itemModels = shopInforData.getDataList();
                        // Runs on the HTTP callback thread. Results of both types accumulate here
                        // before the posted block reads the list.
                        starGoodsList.addAll(itemModels);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The row stays hidden until at least one star item has arrived.
                                // It may show after type 1, and the type 2 reply decides again.
                                if (starGoodsList.size() > 0) {
                                    starGoodsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    starGoodsLayout.setVisibility(View.GONE);
                                }

                                // Example: type 1 returns 3 items, so the row shows and type 2 is
                                // requested. Type 2 returns 2 more, so the adapter built below
                                // receives all 5.
                                if (type == 1) {
                                    loadStarItems(2);
                                } else if (type == 2) {
                                    // A new adapter in display mode 3 is created each time. It is
                                    // filled from the accumulated list and paired with a
                                    // horizontal LinearLayoutManager.
                                    ShopInfoAdapter starAdapter = new ShopInfoAdapter();
                                    starAdapter.setDisplayMode(3);
                                    stickAdapter.clear();
                                    starAdapter.addItems(starGoodsList);
                                    starRecycler.setAdapter(starAdapter);
                                    starAdapter.notifyDataSetChanged();
                                    LinearLayoutManager starLayoutManager = new LinearLayoutManager(getActivity(),
                                            LinearLayoutManager.HORIZONTAL, false);
                                    starRecycler.setLayoutManager(starLayoutManager);
                                    starAdapter.setOnItemClickListener(new ShopInfoAdapter.ShopItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, ShopInfor.ItemModel shopInfo) {
                                            // A confirm step is requested when the show price
                                            // exceeds the EHY price by more than 1000. Prices of
                                            // 2500 and 1200 differ by 1300, giving true; 2000 and
                                            // 1000 differ by exactly 1000, giving false.
                                            boolean hasConfirm = shopInfo.getShowPrice() - shopInfo.getEHYPrice() > 1000;
                                            new JumpHelper(getActivity()).jumpWithConfirm(getActivity(), hasConfirm, shopInfo);
                                        }
                                    });

                                    // Only the type 2 branch starts loadItems(4), so after a
                                    // successful type 2 reply the paged list begins once the star
                                    // row is set up.
                                    loadItems(4);
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    // 加载商品信息
    private void loadItems(final int type) {
        // Loads goods of the given type into goodsList. Type 4 is requested first and a success
        // chains to type 3. Every other outcome (failure, an undecodable response or the type 3
        // success) ends by calling loadPage, so the paged list follows the pinned goods once.
        if (getActivity() != null) {
            RequestParamSerializer ps = new RequestParamSerializer(getActivity());
            // pageIndex is sent as the page, and on first load and after a refresh it is 1.
            final byte[] requestBytes = ps.serializeStarShopParams(pageIndex, type, 0, 0, 0);
            HttpHelper.post(getActivity(), requestBytes, "http://app.shopapi.example/api/itemmid", new ApiCallback() {
                public byte[] responseBytes;

                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure at type 4 or type 3 goes straight to loadPage, so the paged list
                    // still loads and the loading dialog is dismissed there.
                    super.onFailure(call, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadPage();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    responseBytes = ResponseDecoder.decode(getActivity(), getActivity(), refreshLayout, response, requestBytes);
                    if (responseBytes != null) {
                        ShopInfor.ShopInfoData shopInforData = ShopInfor.ShopInfoData.parseFrom(responseBytes);
                        List<ShopInfor.ItemModel> itemModels = shopInforData.getDataList();
                        // Appended from the callback thread. Type 4 items come first and type 3
                        // items follow in the same list.
                        goodsList.addAll(itemModels);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Returning here keeps loadPage from running twice. Without it,
                                // the page would be requested after type 4 and again after type 3.
                                if (type == 4) {
                                    loadItems(3);
                                    return;
                                }

                                // The combined list is added once, at type 3, and only when it is
                                // not empty. Example: 3 items from type 4 and 5 from type 3 put 8
                                // goods in the adapter ahead of any paged goods.
                                if (type == 3 && goodsList.size() != 0) {
                                    goodsAdapter.addItems(goodsList);
                                    goodsAdapter.notifyDataSetChanged();
                                    goodsAdapter.setOnItemClickListener(new BaseShopAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position, Object object) {
                                            ShopInfor.ItemModel shopInfo = (ShopInfor.ItemModel) object;
                                            boolean hasConfirm = shopInfo.getShowPrice() - shopInfo.getEHYPrice() > 1000;
                                            new JumpHelper(getActivity()).jumpWithConfirm(getActivity(), hasConfirm, shopInfo);
                                        }
                                    });
                                }
                                // Reached for type 3 whether or not goods arrived, which starts
                                // the paged request.
                                loadPage();
                            }
                        });
                    } else {
                        // A rejected reply also moves on to the paged request. This call is made
                        // from the callback thread, not through the handler.
                        loadPage();
                    }

                }
            });
        }
    }

    private void loadPage() {
        if (getActivity() != null) {
            new NetworkChecker();
            // With no connection nothing is requested. The else branch below shows a toast and
            // ends every loading indicator instead.
            if (NetworkChecker.isNetworkAvailable(getActivity())) {
                RequestParamSerializer ps = new RequestParamSerializer(getActivity());
                // The same pageIndex that loadItems reads selects the page here.
                final byte[] requestBytes = ps.serializeShopInfoParams(pageIndex, 1, 0, 0, 0);
                HttpHelper.post(getActivity(), requestBytes, "http://app.shopapi.example/api/item", new ApiCallback() {

                    // Stored on the callback object so that the posted Runnable can read the
                    // parsed list after onResponse returns.
                    public byte[] responseBytes;
                    public List<ShopInfor.ItemModel> items;

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        super.onFailure(call, e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A timeout shows its own toast first, and the general failure
                                // toast below then follows, as for any other error.
                                if (e instanceof SocketTimeoutException) {
                                    Toast.makeText(MainApplication.getContext(), "请求超时，请重试", Toast.LENGTH_SHORT).show();
                                }
                                // Undoes the increment made by load-more, so the next attempt asks
                                // for the same page again.
                                pageIndex--;
                                // Dismissing the dialog and ending both indicators covers
                                // whichever of first load, refresh or load-more started this
                                // request.
                                loadingDialog.dismiss();
                                refreshLayout.endLoadingMore();
                                refreshLayout.endRefreshing();
                                Toast.makeText(MainApplication.getContext(), "请求数据失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        responseBytes = ResponseDecoder.decode(getActivity(), getActivity(), refreshLayout, response, requestBytes);
                        if (responseBytes != null) {
                            ShopInfor.ShopInfoData shopInforData = ShopInfor.ShopInfoData.parseFrom(responseBytes);
                            items = shopInforData.getDataList();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A page of fewer than 20 items marks the end. Example: page 3
                                    // returns 0 items, so hasMore turns false, pageIndex goes back
                                    // to 2 and nothing is added. Page 2 returning 12 items also
                                    // ends paging, but its 12 items are still added. Page 1 with 0
                                    // items falls through and only closes the indicators.
                                    if (items.size() < 20) {
                                        hasMore = false;
                                        goodsAdapter.setFooterState(1);
                                        if (pageIndex != 1 && items.size() == 0) {
                                            pageIndex--;
                                            refreshLayout.endLoadingMore();
                                            return;
                                        }
                                    } else {
                                        // A full page of 20 or more keeps load-more enabled.
                                        // Footer state 0, as opposed to 1, separates this case
                                        // from the end-of-list case.
                                        hasMore = true;
                                        goodsAdapter.setFooterState(0);
                                    }

                                    goodsAdapter.addItems(items);
                                    // Back-to-top handling is bound again after each page that is
                                    // added.
                                    RecyclerViewHelper.setupBackTop(updateRecycler, gridLayoutManager, backTopImage, goodsAdapter);
                                    goodsAdapter.notifyDataSetChanged();
                                    // The click listener is set again on every page, using the
                                    // same price-gap rule as the other lists.
                                    goodsAdapter.setOnItemClickListener(new BaseShopAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position, Object object) {
                                            ShopInfor.ItemModel shopInfo = (ShopInfor.ItemModel) object;
                                            boolean hasConfirm = shopInfo.getShowPrice() - shopInfo.getEHYPrice() > 1000;
                                            new JumpHelper(getActivity()).jumpWithConfirm(getActivity(), hasConfirm, shopInfo);
                                        }
                                    });

                                    loadingDialog.dismiss();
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
                // Closes the same indicators a finished request would, so a refresh or load-more
                // does not keep spinning.
                Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
                refreshLayout.endLoadingMore();
                refreshLayout.endRefreshing();
            }

        }
    }

    // Personal banners are fetched first, then the common ones; the header is filled once both have arrived.
    private void loadBanners(final String url) {
        if (getActivity() != null) {
            // The request is a Banner.BannerParams protobuf built from the token, id and api type
            // in userConfig, plus device info. userConfig must already have been set by initViews.
            Banner.BannerParams params = Banner.BannerParams.newBuilder()
                    .setBaoToken(userConfig.baoToken)
                    .setTkId(userConfig.tkId)
                    .setApiType(userConfig.apiType)
                    .setD(new DeviceInfoFactory().buildBannerDeviceInfo(getActivity()))
                    .build();

            ByteArrayOutputStream protoBuf = new ByteArrayOutputStream();
            try {
                // writeTo declares IOException, so the call must be caught, and whatever bytes
                // were written are sent either way.
                params.writeTo(protoBuf);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] requestBytes = protoBuf.toByteArray();

            // This HttpHelper.post overload takes the target URL as the url header entry, together
            // with etag and openid, rather than as an argument.
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("url", url);
            headerMap.put("etag", "1");
            PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "loginTb");
            String openId = prefsHelper.getString("openid");
            // A missing openid in the loginTb preferences is sent as "1".
            headerMap.put("openid", openId == null ? "1" : openId);

            HttpHelper.post(requestBytes, headerMap, new ApiCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // Unlike the goods requests, the body is parsed directly, without
                    // ResponseDecoder. An empty body parses as a BannerData with no items.
                    byte[] responseBytes = response.body().bytes();
                    if (responseBytes != null) {
                        Banner.BannerData bannerData = Banner.BannerData.parseFrom(responseBytes);
                        List<Banner.BannerItem> bannerList = bannerData.getDataList();
                        // Both replies land in the same field. When the second URL's reply
                        // arrives, the list holds the first URL's items followed by its own.
                        bannerItems.addAll(bannerList);

                        // Which step this is depends only on exact URL equality. The first URL
                        // chains to the second, and only the second posts the header update.
                        if (url.equals("http://app.shopapi.example/api/bannerpersion")) {
                            loadBanners("http://app.shopapi.example/api/banner");
                        }

                        if (url.equals("http://app.shopapi.example/api/banner")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // imageUrls and itemList grow together for type 0 items, so a
                                    // carousel position indexes the same banner in both lists.
                                    // Types 1 to 4 go to the four entry images, and any other type
                                    // is ignored.
                                    // A reply that arrives after the home tab is gone finds no activity for Glide.
                                    if (getActivity() != null) {
                                        // Kept final because the carousel adapter and click
                                        // listener read them later by position.
                                        final ArrayList imageUrls = new ArrayList<>();
                                        final List<Banner.BannerItem> itemList = new ArrayList<>();
                                        for (final Banner.BannerItem item : bannerItems) {
                                            switch (item.getBannerTypeEnum()) {
                                                case 0:
                                                    bannerView.setVisibility(View.VISIBLE);
                                                    imageUrls.add(item.getPicUrl());
                                                    itemList.add(item);
                                                    // Data, adapter and click listener are set again for
                                                    // each type 0 item, so after the loop the carousel
                                                    // shows all of them in response order.
                                                    bannerView.setData(imageUrls, null);
                                                    bannerView.setmAdapter(new XBanner.XBannerAdapter() {
                                                        @Override
                                                        public void loadBanner(XBanner banner, Object model, View view, int position) {
                                                            new ImageOptions.Builder()
                                                                    .setUseMemCache(true)
                                                                    .setImageScaleType(ImageView.ScaleType.FIT_XY);
                                                            // Glide loads the URL at the carousel position into
                                                            // that page's view.
                                                            Glide.with(getActivity()).load((String) imageUrls.get(position)).into((ImageView) view);
                                                        }
                                                    });
                                                    bannerView.setOnItemClickListener(new XBanner.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(XBanner banner, int position) {
                                                            // Passes the clicked banner and userConfig.jumpParam
                                                            // to JumpHelper to open its target.
                                                            new JumpHelper().jumpToBanner(banner.getContext(), userConfig.jumpParam, itemList.get(position));
                                                        }
                                                    });
                                                    break;
                                                case 1:
                                                    // Types 1 to 4 are handled alike: fix the entry
                                                    // image's height, load its picture with the loading
                                                    // placeholder, then bind a click that opens the
                                                    // banner. A later item of the same type replaces the
                                                    // earlier one's picture and click.
                                                    setImageHeight(enterImage1);
                                                    Glide.with(getActivity()).load(item.getPicUrl())
                                                            .placeholder(R.drawable.pic_loading).into(enterImage1);
                                                    bindBannerClick(item, enterImage1);
                                                    break;
                                                case 2:
                                                    setImageHeight(enterImage2);
                                                    Glide.with(getActivity()).load(item.getPicUrl())
                                                            .placeholder(R.drawable.pic_loading).into(enterImage2);
                                                    bindBannerClick(item, enterImage2);
                                                    break;
                                                case 3:
                                                    setImageHeight(enterImage3);
                                                    Glide.with(getActivity()).load(item.getPicUrl())
                                                            .placeholder(R.drawable.pic_loading).into(enterImage3);
                                                    bindBannerClick(item, enterImage3);
                                                    break;
                                                case 4:
                                                    setImageHeight(enterImage4);
                                                    Glide.with(getActivity()).load(item.getPicUrl())
                                                            .placeholder(R.drawable.pic_loading).into(enterImage4);
                                                    bindBannerClick(item, enterImage4);
                                                    break;
                                            }
                                        }
                                    }

                                }
                            });
                        }

                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }
            });
        }
    }

    /**
     * Captures the banner, so each view's click opens the item it was bound with, using the
     * current activity and userConfig.jumpParam.
     */
    private void bindBannerClick(final Banner.BannerItem item, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new JumpHelper().jumpToBanner(getActivity(), userConfig.jumpParam, item);
            }
        });
    }

    private void setImageHeight(View view) {
        // Each entry image gets a fixed height, derived from 103F through DimenUtil.dpToPx, before
        // its picture is loaded.
        int imageHeight = DimenUtil.dpToPx(getActivity(), 103.0F);
        // The view's existing LayoutParams object is changed and then set back, which makes the
        // new height take effect. The view must already have params from its parent layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = imageHeight;
        view.setLayoutParams(params);
    }

    /**
     * Requires the "pid" argument stored by newInstance. Its tk item filter is sent along with the
     * count settings from userConfig, and the count in the reply is shown in the header.
     */
    public void loadItemCount() {
        Bundle bundle = getArguments();
        Pid.PidData pidData = (Pid.PidData) bundle.getSerializable("pid");
        RequestParamSerializer ps = new RequestParamSerializer(getActivity());
        byte[] requestBytes = ps.serializeCountParams(userConfig.itemCountKey, userConfig.baoToken,
                userConfig.tkId, userConfig.itemCountType, pidData.getBaoInfo().getTkItemFilter());
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("url", "http://app.shopapi.example/api/itemcount");
        headerMap.put("etag", "1");
        // The openid comes from the "login" preferences and is sent exactly as read.
        PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "login");
        String openId = prefsHelper.getString("openid");
        headerMap.put("openid", openId);
        HttpHelper.post(requestBytes, headerMap, new ApiCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // As with the banners, the raw body is parsed without ResponseDecoder.
                byte[] responseBytes = response.body().bytes();
                if (responseBytes != null) {
                    final Count.CountData countData = Count.CountData.parseFrom(responseBytes);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int count = countData.getCount();
                            // The count is followed by a fixed suffix, so a count of 128 shows as
                            // 128 plus that suffix.
                            shopNumText.setText(count + "款");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    /**
     * Stores pidData under "pid", the key that initViews and loadItemCount read back. Both call
     * getSerializable on the arguments, so a fragment built without them fails there.
     */
    public static UpdateFragment newInstance(Pid.PidData pidData) {
        Bundle args = new Bundle();
        args.putSerializable("pid", pidData);
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Binds list views from the root and everything else from the header, then sets up the config,
     * loading dialog, adapters, category icons and filter receiver. It must run after headerView
     * is inflated and before loadData, which needs userConfig.
     */
    private void initViews(View view) {
        updateRecycler = view.findViewById(R.id.update_recy);

        backTopImage = view.findViewById(R.id.back_top);
        // The back-to-top image, category containers, layout toggles and more button all route to
        // onClick, which dispatches on view id.
        backTopImage.setOnClickListener(this);

        reLoadingLayout = view.findViewById(R.id.reLoading);

        refreshLayout = view.findViewById(R.id.BGA_refreshLayout);

        bannerView = headerView.findViewById(R.id.banner_header);

        category1Image = headerView.findViewById(R.id.pd_image1);
        category1Label = headerView.findViewById(R.id.pd_text1);
        category1Container = headerView.findViewById(R.id.pd_linear1);
        category1Container.setOnClickListener(this);
        category2Image = headerView.findViewById(R.id.pd_image2);
        category2Label = headerView.findViewById(R.id.pd_text2);
        category2Container = headerView.findViewById(R.id.pd_linear2);
        category2Container.setOnClickListener(this);
        category3Image = headerView.findViewById(R.id.pd_image3);
        category3Label = headerView.findViewById(R.id.pd_text3);
        category3Container = headerView.findViewById(R.id.pd_linear3);
        category3Container.setOnClickListener(this);
        category4Image = headerView.findViewById(R.id.pd_image4);
        category4Label = headerView.findViewById(R.id.pd_text4);
        category4Container = headerView.findViewById(R.id.pd_linear4);
        category4Container.setOnClickListener(this);
        category5Image = headerView.findViewById(R.id.pd_image5);
        category5Label = headerView.findViewById(R.id.pd_text5);
        category5Container = headerView.findViewById(R.id.pd_linear5);
        category5Container.setOnClickListener(this);

        shopNumText = headerView.findViewById(R.id.text_shopNum);

        gridViewButton = headerView.findViewById(R.id.image_grid);
        gridViewButton.setOnClickListener(this);
        linearViewButton = headerView.findViewById(R.id.image_linear);
        linearViewButton.setOnClickListener(this);

        starRecycler = headerView.findViewById(R.id.recy_star);
        starGoodsLayout = headerView.findViewById(R.id.starGoods);
        moreButton = headerView.findViewById(R.id.text_more);
        moreButton.setOnClickListener(this);
        stickRecycler = headerView.findViewById(R.id.recy_stick);

        enterImage1 = headerView.findViewById(R.id.enter1);
        enterImage2 = headerView.findViewById(R.id.enter2);
        enterImage3 = headerView.findViewById(R.id.enter3);
        enterImage4 = headerView.findViewById(R.id.enter4);
        enterLine1 = headerView.findViewById(R.id.line1_enter);
        enterLine2 = headerView.findViewById(R.id.line2_enter);

        // loadBanners and loadItemCount need this config. The user id is also reported to
        // MobclickAgent as the signed-in profile.
        userConfig = new AppConfig(getActivity());
        MobclickAgent.onProfileSignIn(userConfig.userId);

        cacheTableDao = MainApplication.getInstance().getDaoSession().getCacheTableDao();

        loadingDialog = new LoadingDialog(getActivity(), "正在加载中...");
        // Shown each time the view is created. loadPage dismisses it on success, on failure and
        // when there is no network.
        loadingDialog.show();

        starText = headerView.findViewById(R.id.text_star);
        updateText = headerView.findViewById(R.id.text_update);

        // Configured titles replace the layout's text only when they are non-empty.
        if (userConfig.updateTitle.length() > 0) {
            updateText.setText(userConfig.updateTitle);
        }

        if (userConfig.starTitle.length() > 0) {
            starText.setText(userConfig.starTitle);
        }

        // Two managers are kept so that onClick can swap between two columns and one without
        // rebuilding them.
        gridLayoutManager = new CusGridLayoutManager(getActivity(), 2);
        singleColumnLayoutManager = new CusGridLayoutManager(getActivity(), 1);
        updateRecycler.setLayoutManager(gridLayoutManager);
        goodsAdapter = new ShopInfoAdapter2();
        goodsAdapter.setContext(getActivity());
        updateRecycler.setAdapter(goodsAdapter);
        // The header view becomes the list's header, so the banners and category rows scroll with
        // the goods.
        goodsAdapter.setHeaderView(headerView);

        Bundle bundle = getArguments();
        Pid.PidData pidData = (Pid.PidData) bundle.getSerializable("pid");
        // The icon maps arrive as protobuf bytes inside the pid data and are parsed here.
        ByteString items = pidData.getBaoInfo().getIconMaps();
        try {
            iconMaps = Pid.BaoInfo.IconMaps.parseFrom(items);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        iconMapList = iconMaps.getIconMapList();
        // Icon types 0 to 4 fill category slots 1 to 5, and other types are ignored. A later entry
        // of the same type overwrites an earlier one, and each placeholder stays until its URL
        // loads.
        for (Pid.BaoInfo.IconMaps.IconMap iconMap : iconMapList) {
            iconType = iconMap.getIconTypeEnum();
            switch (iconType) {
                case 0:
                    quanbuAlias = iconMap.getAlias();
                    if (quanbuAlias != null) {
                        category1Label.setText(quanbuAlias);
                    }
                    Glide.with(getActivity()).load(iconMap.getUrl()).placeholder(R.drawable.quanbu).into(category1Image);
                    break;
                case 1:
                    baoyouAlias = iconMap.getAlias();
                    if (baoyouAlias != null) {
                        category2Label.setText(baoyouAlias);
                    }
                    Glide.with(getActivity()).load(iconMap.getUrl()).placeholder(R.drawable.baoyou).into(category2Image);
                    break;
                case 2:
                    youhuiAlias = iconMap.getAlias();
                    if (youhuiAlias != null) {
                        category3Label.setText(youhuiAlias);
                    }
                    Glide.with(getActivity()).load(iconMap.getUrl()).placeholder(R.drawable.youhui).into(category3Image);

                    break;
                case 3:
                    tianmaoAlias = iconMap.getAlias();
                    if (tianmaoAlias != null) {
                        category4Label.setText(tianmaoAlias);
                    }
                    Glide.with(getActivity()).load(iconMap.getUrl()).placeholder(R.drawable.tianmao).into(category4Image);
                    break;
                case 4:
                    juhuasuanAlias = iconMap.getAlias();
                    if (juhuasuanAlias != null) {
                        category5Label.setText(juhuasuanAlias);
                    }
                    Glide.with(getActivity()).load(iconMap.getUrl()).placeholder(R.drawable.juhuasuan).into(category5Image);
                    break;
            }
        }

        // The second recycler starts in two columns with display mode 0, matching the default
        // two-column state of the main list.
        stickLayoutManager = new CusGridLayoutManager(getActivity(), 2);
        stickRecycler.setLayoutManager(stickLayoutManager);
        stickAdapter = new ShopInfoAdapter();
        stickAdapter.setContext(getActivity());
        stickAdapter.setDisplayMode(0);
        stickRecycler.setAdapter(stickAdapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xk.filter");
        // Handles the com.xk.filter broadcast by opening the filtered listing for the matching
        // category. The four known type strings map to filters 0 to 3. Any other value, including
        // a missing one, goes to slot 5 with filter 4, and a missing fl_index becomes 0.
        filterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String fl = intent.getStringExtra("leixing");
                int flindex = intent.getIntExtra("fl_index", 0);
                String sort = intent.getStringExtra("paixu");
                if ("全部".equals(fl)) {
                    // The title is the label's current text, so an alias set from the icon maps is
                    // what the listing shows.
                    openPdLiveFiltered(category1Label.getText().toString(), flindex, 0, sort);
                } else if ("9.9包邮".equals(fl)) {
                    openPdLiveFiltered(category2Label.getText().toString(), flindex, 1, sort);
                } else if ("20元封顶".equals(fl)) {
                    openPdLiveFiltered(category3Label.getText().toString(), flindex, 2, sort);
                } else if ("天猫商品".equals(fl)) {
                    openPdLiveFiltered(category4Label.getText().toString(), flindex, 3, sort);
                } else {
                    openPdLiveFiltered(category5Label.getText().toString(), flindex, 4, sort);
                }
            }
        };

        // Registered on the host activity. onDestroyView unregisters the same receiver under the
        // same null check.
        if (getActivity() != null) {
            getActivity().registerReceiver(filterReceiver, intentFilter);
        }

    }

    /**
     * filter is the category slot index, from 0 for the first container to 4 for the fifth.
     */
    private void openPdLive(String title, int filter) {
        Intent intent = new Intent(getActivity(), PdLiveActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("filter", filter);
        startActivity(intent);
    }

    /**
     * Adds the broadcast's fl_index and paixu values to the same extras that openPdLive sends.
     */
    private void openPdLiveFiltered(String title, int flIndex, int filter, String sort) {
        Intent intent = new Intent(getActivity(), PdLiveActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fl_index", flIndex);
        intent.putExtra("filter", filter);
        intent.putExtra("paixu", sort);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // image_grid switches the main list to one column (layout mode 1) and the second recycler
        // to display mode 1, then shows the image_linear button to switch back. Each switch
        // reattaches the adapter and notifies it, so items rebind in the new mode.
        if (id == R.id.image_grid) {
            goodsAdapter.setLayoutMode(1);
            gridViewButton.setVisibility(View.GONE);
            linearViewButton.setVisibility(View.VISIBLE);
            updateRecycler.setAdapter(goodsAdapter);
            updateRecycler.setLayoutManager(singleColumnLayoutManager);
            goodsAdapter.notifyDataSetChanged();

            stickAdapter.setDisplayMode(1);
            // A fresh manager is created on every switch here, unlike the main list, which reuses
            // its two stored managers.
            stickRecycler.setLayoutManager(new CusGridLayoutManager(getActivity(), 1));
            stickAdapter.notifyDataSetChanged();
        } else if (id == R.id.image_linear) {
            goodsAdapter.setLayoutMode(0);
            gridViewButton.setVisibility(View.VISIBLE);
            linearViewButton.setVisibility(View.GONE);
            updateRecycler.setAdapter(goodsAdapter);
            updateRecycler.setLayoutManager(gridLayoutManager);
            goodsAdapter.notifyDataSetChanged();

            stickAdapter.setDisplayMode(0);
            stickRecycler.setLayoutManager(new CusGridLayoutManager(getActivity(), 2));
            stickAdapter.notifyDataSetChanged();
        } else if (id == R.id.text_more) {
            startActivity(new Intent(getActivity(), StarShopActivity.class));
        } else if (id == R.id.pd_linear1) {
            openPdLive(category1Label.getText().toString(), 0);
        } else if (id == R.id.pd_linear2) {
            openPdLive(category2Label.getText().toString(), 1);
        } else if (id == R.id.pd_linear3) {
            openPdLive(category3Label.getText().toString(), 2);
        } else if (id == R.id.pd_linear4) {
            openPdLive(category4Label.getText().toString(), 3);
        } else if (id == R.id.pd_linear5) {
            openPdLive(category5Label.getText().toString(), 4);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in initViews. Without this, the activity would keep
        // delivering broadcasts to a fragment whose views are gone.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(filterReceiver);
        }
    }
}
