/*
 * Shows search results for one keyword in a pull-to-refresh list, fetched in two stages: a
 * protobuf request to the search API returns the address and query parameters for a second
 * request, and that request's JSON reply fills the goods adapter. loadSearch runs on creation, on
 * pull-down (after pageNo is reset to 1 and the adapter is cleared) and on load-more (after pageNo
 * is incremented). hasMorePages, set from the last reply, decides whether load-more goes ahead.
 * When the first goods page is empty or the goods request fails, loadTkSearch and loadTkGoods
 * repeat the same two stages against the tk endpoint and switch the list to a TkSearchAdapter.
 * Replies that carry an ETag are stored in CacheDao, keyed by the serialized request, so that a
 * 304 reply can reuse the stored body.
 */
package com.xk.span.zutuan.ui.fragment;

import okhttp3.Call;
import okhttp3.Response;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.util.http.NetworkChecker;
import com.xk.span.zutuan.adapter.GoodsSearchAdapter2;
import com.xk.span.zutuan.adapter.TkSearchAdapter;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.common.RecyclerViewHelper;
import com.xk.span.zutuan.greendao.gen.CacheDao;
import com.xk.span.zutuan.greendao.gen.CacheEntity;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TbSearch;
import com.xk.span.zutuan.model.TkSearch;
import com.xk.span.zutuan.model.TkSearchData;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TbResultFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    protected RecyclerView recyclerView;
    protected BGARefreshLayout refreshLayout;
    protected ImageView backTopView;
    protected AutoRelativeLayout relativeLayout;

    /**
     * Created in initViews. Its searchMode goes into every serialized search request, and its
     * tbSearchType decides how a tapped goods item is opened.
     */
    public AppConfig searchConfig;
    public String keyword;
    public GoodsSearchAdapter2 goodsAdapter;
    public TkSearchAdapter tkAdapter;

    /**
     * The total count reported by the last goods reply, compared with that page's size to decide
     * hasMorePages.
     */
    public int totalResults;
    /**
     * Holds only the latest page; earlier pages stay in goodsAdapter.
     */
    public List<TbGoodsSearchData.ResultsBean> goodsResults;
    List<TkSearchData.ResultsBean> tkResults;
    public CusGridLayoutManager gridLayoutManager;
    public LoadingDialog loadingDialog;
    protected View rootView;
    /**
     * Starts false, so load-more does nothing until a reply has set it.
     */
    private boolean hasMorePages;
    /**
     * Bound to the looper of the thread that creates the fragment; the OkHttp callbacks in this
     * class post their view updates through it.
     */
    private Handler handler = new Handler();
    /**
     * The 1-based page sent with every request. Pull-down resets it, load-more raises it, and an
     * empty later goods page lowers it again.
     */
    int pageNo = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_searchtb, null, false);
        // Must run before loadSearch and initRefresh, because both use the views, the dialog and
        // the searchConfig it creates.
        initViews(rootView);
        loadSearch();
        initRefresh();
        return rootView;
    }

    /**
     * The keyword travels in the arguments under "key", and loadSearch reads it there on every
     * call, so the fragment needs arguments set as this factory does.
     */
    public static TbResultFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        TbResultFragment fragment = new TbResultFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void initRefresh() {
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets to page 1 and empties the goods adapter before reloading, so the reloaded first
        // page replaces the list instead of being appended to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                goodsAdapter.clear();
                loadSearch();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page number is raised only when the last reply reported more pages. The same flag is
        // returned to the refresh layout as its answer to the load-more request.
        if (hasMorePages) {
            pageNo++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadSearch();
                }
            });
        }
        return hasMorePages;
    }

    private void loadSearch() {
        // Stored in the field because loadTkSearch reuses it for its own request.
        keyword = getArguments().getString("key");
        NetworkChecker checker = new NetworkChecker();
        // Without a network no request is sent, and the dialog and both refresh indicators are
        // closed here directly.
        if (checker.isNetworkAvailable(getActivity())) {
            RequestParamSerializer serializer=new RequestParamSerializer(getActivity());
            // The body also serves as the cache key: new String(requestBody) is stored with the
            // reply and looked up again on a 304, so the same keyword, page and mode map to the
            // same entry.
            final byte[] requestBody = serializer.serializeSearchModel(keyword, pageNo, searchConfig.searchMode);
            HttpHelper.post(getActivity(), requestBody, "http://app.search-host.example/api/apisearch", new ApiCallback() {
                public byte[] responseBody;

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // Callbacks may arrive off the thread that owns the views, so the views are
                    // updated through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            refreshLayout.endRefreshing();
                            refreshLayout.endLoadingMore();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // On 200 the body is read and, when the server sent an ETag, stored under the
                    // request text. On 304 the stored body for the same request is reused, taking
                    // the first match.
                    if (response.code() == 200) {
                        responseBody = response.body().bytes();
                        String eTag = response.headers().get("ETag");
                        if (eTag != null) {
                            CacheEntity entity = new CacheEntity(null, new String(requestBody), responseBody, eTag);
                            CacheDao cacheDao = new CacheDao();
                            cacheDao.insert(entity);
                        }
                    } else if (response.code() == 304) {
                        CacheDao daoUtil = new CacheDao();
                        List<CacheEntity> list = daoUtil.queryByKey(new String(requestBody));
                        if (list != null) {
                            responseBody = list.get(0).getData();
                        }
                    }
                    // responseBody starts null in each new callback object, so any other status
                    // code, or a 304 with no stored entry, ends in the else branch.
                    if (responseBody != null) {
                        // parseFrom decodes the protobuf reply. Its url and para map give the
                        // address and query parameters of the second request.
                        TbSearch.TbSearchData data = TbSearch.TbSearchData.parseFrom(responseBody);
                        String url = data.getUrl();
                        Map<String, String> map = data.getParaMap();
                        loadTbGoods(url, map);
                    } else {
                        // An error status, or a 304 with nothing cached: ends the loading as a failure does.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
        }
    }

    private void loadTbGoods(String requestAddress, Map<String, String> map) {
        // Every map entry becomes a query-string parameter, even though the request is sent as a
        // POST.
        RequestParams requestParams = new RequestParams(requestAddress);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        // xUtils may answer from its cache for up to 1000 * 30 ms, that is 30 seconds.
        requestParams.setCacheMaxAge(1000 * 30);
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            // Carries the cached text from onCache to onSuccess.
            private String cachedResult;

            // A trusted cache makes xUtils call onSuccess with null; the cached reply is shown there.
            @Override
            public boolean onCache(String result) {
                cachedResult = result;
                return true;
            }

            @Override
            public void onSuccess(String result) {
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                // Backslashes are stripped before parsing, so escaped quotes such as \" become
                // plain " and Gson reads the JSON directly.
                String json = (result != null ? result : cachedResult).replace("\\", "");
                Gson gson = new Gson();
                TbGoodsSearchData search = gson.fromJson(json, TbGoodsSearchData.class);
                goodsResults = search.getResults();
                totalResults = search.getTotal_results();
                if (goodsResults.size() == 0 && pageNo == 1) {
                    // 无结果时改用淘客搜索
                    loadTkSearch();
                } else {
                    // More pages are flagged only when this page holds at least 100 items and that
                    // is not the whole total. For example, 100 items of 350 sets hasMorePages; 40
                    // items of 40 clears it.
                    if (goodsResults.size() != totalResults && goodsResults.size() >= 100 && (pageNo == 1 || goodsResults.size() != 0)) {
                        hasMorePages = true;
                        goodsAdapter.setFooterState(0);
                    } else {
                        hasMorePages = false;
                        goodsAdapter.setFooterState(1);
                        // A later page that came back empty steps pageNo back to the last page
                        // that had items. It returns before the adapter is touched.
                        if (pageNo != 1 && goodsResults.size() == 0) {
                            pageNo--;
                            refreshLayout.endLoadingMore();
                            return;
                        }
                    }
                    // Pages are appended, so the list grows with each load-more; only pull-down
                    // clears it.
                    goodsAdapter.addItems(goodsResults);
                    RecyclerViewHelper.setupBackTop(recyclerView, gridLayoutManager, backTopView, goodsAdapter);
                    goodsAdapter.notifyDataSetChanged();
                    // The listener is set again on every page. A tap opens the item through
                    // JumpHelper with the configured tbSearchType.
                    goodsAdapter.setListener(new GoodsSearchAdapter2.GoodsClickListener() {
                        @Override
                        public void onItemClick(View v, TbGoodsSearchData.ResultsBean goods) {
                            JumpHelper jumpHelper = new JumpHelper(getActivity());
                            jumpHelper.jumpToTbSearch(getActivity(), goods, searchConfig.tbSearchType);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tag_", ex.toString());
                // Any error in the goods stage falls back to the tk search, using the current
                // pageNo.
                loadTkSearch();
            }


            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls this after both success and error, so the dialog and both
                // indicators are always closed. The calls in onSuccess only close them sooner.
                loadingDialog.dismiss();
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            }
        });
    }


    /**
     * Same two-stage flow as loadSearch, but the request body is built from keyword and pageNo
     * only, with no search mode. Its cache entries use the same CacheDao key scheme.
     */
    public void loadTkSearch() {
        RequestParamSerializer serializer=new RequestParamSerializer(getActivity());
        final byte[] requestBody=serializer.serializeTkSearchParams(keyword,pageNo);
        HttpHelper.post(getActivity(), requestBody, "http://app.search-host.example/api/apitksearch", new ApiCallback() {
            public byte[] responseBody;

            @Override
            public void onFailure(Call call, final IOException e) {
                super.onFailure(call, e);
                // This failure path only dismisses the dialog and logs the message; it does not
                // touch the refresh indicators.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Log.d("error", e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    responseBody = response.body().bytes();
                    String eTag = response.headers().get("ETag");
                    if (eTag != null) {
                        CacheEntity entity = new CacheEntity(null, new String(requestBody), responseBody, eTag);
                        CacheDao cacheDao = new CacheDao();
                        cacheDao.insert(entity);
                    }
                } else if (response.code() == 304) {
                    CacheDao daoUtil = new CacheDao();
                    List<CacheEntity> list = daoUtil.queryByKey(new String(requestBody));
                    if (list != null) {
                        responseBody = list.get(0).getData();
                    }
                }
                if (responseBody != null) {
                    TkSearch.TkSearchData data = TkSearch.TkSearchData.parseFrom(responseBody);
                    String url = data.getUrl();
                    Map<String, String> map = data.getParaMap();
                    loadTkGoods(url, map);
                } else {
                    // Any status other than 200, or a 304 with no stored body, is routed into
                    // onFailure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }
        });

    }

    /**
     * Second tk stage. It builds its parameters and its 30-second cache age as loadTbGoods does,
     * but without onCache, so every result comes from onSuccess.
     */
    public void loadTkGoods(String requestAddress, Map<String, String> map) {
        RequestParams requestParams = new RequestParams(requestAddress);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        requestParams.setCacheMaxAge(1000 * 30);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                String json = result.replace("\\", "");
                Gson gson = new Gson();
                TkSearchData search = gson.fromJson(json, TkSearchData.class);
                tkResults = search.getResults();
                int totalResults = search.getTotal_results();
                // A fresh adapter is created for every reply, so the list shows only the latest tk
                // page and not the accumulated ones.
                tkAdapter = new TkSearchAdapter();

                // An empty first page only shows a toast; the recycler keeps whatever adapter it
                // had.
                if (pageNo == 1 && tkResults.size() == 0) {
                    Toast.makeText(getActivity(), "您搜索的商品不存在，请重新搜索...", Toast.LENGTH_SHORT).show();
                } else {
                    // The threshold here is strictly more than 100, unlike the goods stage; a page
                    // of exactly 100 items clears hasMorePages.
                    if (tkResults.size() != totalResults && tkResults.size() > 100) {
                        hasMorePages = true;
                        tkAdapter.setFooterState(0);
                    } else {
                        hasMorePages = false;
                        tkAdapter.setFooterState(1);
                    }
                    tkAdapter.setContext(getActivity());
                    tkAdapter.addItems(tkResults);
                    // Attaching tkAdapter replaces goodsAdapter as the list's adapter, while the
                    // layout manager stays the same.
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(tkAdapter);
                    RecyclerViewHelper.setupBackTop(recyclerView, gridLayoutManager, backTopView, tkAdapter);
                    tkAdapter.notifyDataSetChanged();
                    tkAdapter.setListener(new TkSearchAdapter.TkClickListener() {
                        @Override
                        public void onItemClick(View v, TkSearchData.ResultsBean tk) {
                            JumpHelper jumpHelper = new JumpHelper(getActivity());
                            jumpHelper.jumpToTkSearch(getActivity(), tk);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tag_", ex.toString());
                // The toast uses x.app(), the application context, rather than the activity.
                Toast.makeText(x.app(), "请求数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            }
        });
    }


    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.searchTb_recy);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.BGA_refreshLayout);
        backTopView = (ImageView) view.findViewById(R.id.back_top);
        relativeLayout=(AutoRelativeLayout)view.findViewById(R.id.relative);
        // Shown as soon as the views exist; the success, failure and offline paths of loadSearch
        // each dismiss it.
        loadingDialog = new LoadingDialog(getActivity(), "正在加载中");
        loadingDialog.show();
        searchConfig = new AppConfig(getActivity());
        goodsAdapter = new GoodsSearchAdapter2();
        goodsAdapter.setContext(getActivity());
        // A span count of 1 gives a single-column list.
        gridLayoutManager = new CusGridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(goodsAdapter);
    }

}
