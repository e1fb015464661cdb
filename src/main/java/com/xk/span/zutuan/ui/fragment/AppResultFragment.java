/*
 * Shows search results for the keyword passed in the fragment arguments, with pull-to-refresh,
 * load-more paging, sort choices and a grid/list toggle. onCreateView builds the views and the
 * loading dialog, starts the first loadData request, and then attaches the refresh delegate. The
 * refresh and load-more callbacks change the shared page counter and call loadData again. loadData
 * posts a serialized search, caches replies by request body and ETag, and appends the items on the
 * handler thread while setting hasMore and the adapter footer. When the first page comes back
 * empty, loadTkPage asks a second endpoint for a URL and parameters, and fetchSearchResults
 * queries that URL and swaps in a separate single-column adapter.
 */
package com.xk.span.zutuan.ui.fragment;

import okhttp3.Call;
import okhttp3.Response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.util.ScrollHelper;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.util.http.NetworkChecker;
import com.xk.span.zutuan.adapter.GoodsSearchAdapter;
import com.xk.span.zutuan.adapter.TkSearchAdapter;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.common.RecyclerViewHelper;
import com.xk.span.zutuan.greendao.gen.CacheDao;
import com.xk.span.zutuan.greendao.gen.CacheEntity;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.TkSearch;
import com.xk.span.zutuan.model.TkSearchData;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppResultFragment extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    protected RadioButton sortRadio;
    protected RadioButton salesRadio;
    protected RadioGroup filterGroup;
    protected ImageView gridButton;
    protected ImageView linearButton;
    protected AutoRelativeLayout changeLayout;
    protected AutoLinearLayout filterLayout;
    protected RecyclerView recyclerView;
    protected BGARefreshLayout refreshLayout;
    protected ImageView backTopButton;
    protected AutoRelativeLayout relativeLayout;
    private View popupView;
    private PopupWindow popupWindow;
    protected TextView zongheText;
    protected TextView ascendingText;
    protected TextView descendingText;
    public AppConfig pidHelper;
    private boolean enabled = true;
    protected View rootView;
    public GoodsSearchAdapter resultAdapter;
    public CusGridLayoutManager gridLayoutManager, listLayoutManager;
    /**
     * Created and shown in initViews. Every load path dismisses it, so initViews must run before
     * loadData.
     */
    LoadingDialog loadingDialog;
    /**
     * Read again from the "key" argument on every loadData call. loadTkPage reuses the value last
     * stored here.
     */
    private String keyword;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment. Network callbacks go through it whenever they touch views.
     */
    private Handler handler = new Handler();
    List<String> keywords = new ArrayList<>();
    /**
     * Holds the last list of fallback results parsed in fetchSearchResults.
     */
    List<TkSearchData.ResultsBean> results;
    // 是否还有更多数据
    public boolean hasMore = true;
    /**
     * The 1-based page of the primary search. Load-more increments it, refresh resets it to 1, and
     * an empty later page steps it back by one.
     */
    int page = 1;
    /**
     * The sort order sent with each primary search. onClick sets 0 for R.id.text_zh, 1 for
     * R.id.xiaoliang, 2 for R.id.text_ascending and 3 for R.id.text_descending.
     */
    int sortType = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews comes before loadData because loadData dismisses loadingDialog and uses
        // refreshLayout and resultAdapter, all of which are created there. Responses arrive
        // through handler posts, so the delegate set by initRefresh is already in place when they
        // run.
        rootView = inflater.inflate(R.layout.frag_searcheapp, null, false);
        initViews(rootView);
        loadData();
        initRefresh();
        return rootView;
    }

    /**
     * Stores the keyword under "key", which is the argument loadData reads on every request.
     */
    public static AppResultFragment newInstance(String key) {

        Bundle args = new Bundle();
        args.putString("key", key);
        AppResultFragment fragment = new AppResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initRefresh() {
        refreshLayout.setDelegate(this);
        // The second argument turns on load-more for this holder. setIsShowLoadingMoreView keeps
        // the footer visible while a next page loads.
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Runs the reload 300 ms later through handler. It resets page to 1 and empties the
        // adapter before loadData, so the first page replaces the list instead of extending it.
        // Sort clicks also arrive here through beginRefreshing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                resultAdapter.clear();
                loadData();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true tells the layout that a next page is loading; once hasMore is cleared,
        // returning false ends load-more without a fetch. The next page always comes from
        // loadData, even after the fallback list has been shown.
        if (hasMore) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    page += 1;
                    loadData();
                }
            });
            return true;
        }
        return false;
    }

    private void loadData() {
        // Because the keyword is read fresh on each call, refresh and paging always search the
        // term the fragment was created with.
        keyword = getArguments().getString("key");
        // 特殊关键词：弹出 PID 对话框
        if (keyword.equals("@+7777")) {
            loadingDialog.dismiss();
            final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
            // The content view is set after show(), because the dialog builds its default content
            // when first shown and would replace a view set earlier.
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_pid);
            TextView pidText = (TextView) window.findViewById(R.id.text_ptpid);
            TextView button = (TextView) window.findViewById(R.id.copy_ptpid);
            AppConfig pidHelper = new AppConfig(getActivity());
            pidText.setText(pidHelper.ptPid);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard receives ptPid from a new AppConfig that is read when the
                    // button is clicked.
                    cmb.setText(new AppConfig(getActivity()).ptPid);
                }
            });
            return;
        }
        NetworkChecker networkChecker = new NetworkChecker();
        // Without a network the load ends at once: the dialog and both refresh indicators are
        // stopped so no spinner is left running.
        if (!networkChecker.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
            return;
        }
        RequestParamSerializer requestParamSerializer = new RequestParamSerializer(getActivity());
        // The serialized body is both the request payload and, as a string, the cache key for this
        // keyword, page and sortType. It is final so the callback can reuse it.
        final byte[] body = requestParamSerializer.serializeSearchModel(keyword, page, sortType);
        HttpHelper.post(getActivity(), body, "http://app.shop.example/api/search", new ApiCallback() {
            // Starts as null in each callback instance. It is filled from a 200 body or from a
            // cached entry on a 304, and stays null for any other status.
            public byte[] responseBytes;


            @Override
            public void onFailure(Call call, IOException exception) {
                super.onFailure(call, exception);
                // View updates go through handler, so they run on its thread whichever thread
                // delivers this callback.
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

                if (response.code() == 200) {
                    responseBytes = response.body().bytes();
                    // A 200 reply is cached only when it carries an ETag. Each such reply inserts
                    // a new entity keyed by the request body.
                    String eTag = response.headers().get("ETag");
                    if (eTag != null) {
                        CacheEntity entity = new CacheEntity(null, new String(body), responseBytes, eTag);
                        // 缓存页面
                        CacheDao cacheDao = new CacheDao();
                        cacheDao.insert(entity);
                    }
                } else {
                    // 304 时使用本地缓存
                    if (response.code() == 304) {
                        CacheDao cacheDao = new CacheDao();
                        List<CacheEntity> cacheEntities = cacheDao.queryByKey(new String(body));
                        if (cacheEntities != null) {
                            responseBytes = cacheEntities.get(0).getData();
                        }
                    }
                }
                if (responseBytes != null) {
                    final String returnBody = new String(responseBytes);
                    Gson gson = new Gson();
                    // JSON is parsed on the callback thread before posting, so the posted runnable
                    // only receives the finished item list.
                    final List<GoodsSearchData.ResultBean.ItemsBean> items = gson.fromJson(returnBody,
                            GoodsSearchData.class).getResult().getItems();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // An empty first page switches to the fallback search and hides the
                            // filter bar; the fallback request carries no sortType.
                            if (items.size() == 0 && page == 1) {
                                loadTkPage(page);
                                filterLayout.setVisibility(View.GONE);
                            } else {
                                // Fewer than 20 items marks the last page. For example, page 2
                                // with 15 items clears hasMore, sets footer state 1 and still
                                // appends the 15 items. Page 3 with 0 items does the same but
                                // moves page back to 2 and returns before appending.
                                if (items.size() < 20 || (page != 1 && items.size() == 0)) {
                                    hasMore = false;
                                    resultAdapter.setFooterState(1);
                                    if (page != 1 && items.size() == 0) {
                                        // Stepping back keeps page equal to the last page that
                                        // returned data, so a later load-more asks for the same
                                        // next page again.
                                        page -= 1;
                                        refreshLayout.endLoadingMore();
                                        return;
                                    }
                                } else {
                                    hasMore = true;
                                    // A full page of 20 or more items keeps paging on and sets
                                    // footer state 0.
                                    resultAdapter.setFooterState(0);
                                }

                                // Items are added to what the adapter already holds. Refresh and
                                // sort changes depend on the clear() that runs before loadData.
                                resultAdapter.addItems(items);
                                RecyclerViewHelper.setupBackTop(recyclerView, gridLayoutManager, backTopButton, resultAdapter);
                                resultAdapter.notifyDataSetChanged();
                                // The click listener is set again for every page. Each click opens
                                // the goods item through JumpHelper.
                                resultAdapter.setOnItemClickListener(new GoodsSearchAdapter.GoodsItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, GoodsSearchData.ResultBean.ItemsBean itemsBean) {
                                        JumpHelper jumpHelper = new JumpHelper(getActivity());
                                        jumpHelper.jumpToGoodsSearch(getActivity(), itemsBean);
                                    }
                                });
                                // Both indicators are ended because this same path serves
                                // pull-to-refresh and load-more.
                                refreshLayout.endRefreshing();
                                refreshLayout.endLoadingMore();
                            }
                        }
                    });
                } else {
                    // An error status, or a 304 with nothing cached: ends the loading as a failure does.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * The fallback search, used when the first page of the primary search is empty. It posts the
     * keyword and pageNum to a second endpoint, whose reply is a binary message giving a search
     * URL and its parameters, and passes them to fetchSearchResults. It caches with ETag and 304
     * just as loadData does, keyed by its own request body.
     */
    public void loadTkPage(int pageNum) {
        RequestParamSerializer paramSerializer = new RequestParamSerializer(getActivity());
        final byte[] body = paramSerializer.serializeTkSearchParams(keyword, pageNum);
        HttpHelper.post(getActivity(), body, "http://app.shop.example/api/apitksearch", new ApiCallback() {
            public byte[] responseBytes;
            @Override
            public void onFailure(Call call, final IOException exception) {
                super.onFailure(call, exception);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                        // Logs the failure message, including the HTTP-status exception that
                        // onResponse passes in.
                        Log.d("error", exception.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                super.onResponse(call, response);


                if (response.code() == 200) {
                    responseBytes = response.body().bytes();
                    String eTag = response.headers().get("ETag");
                    if (eTag != null) {
                        CacheEntity entity = new CacheEntity(null, new String(body), responseBytes, eTag);
                        // 缓存页面
                        CacheDao cacheDao = new CacheDao();
                        cacheDao.insert(entity);
                    }
                } else {
                    // 304 时使用本地缓存
                    if (response.code() == 304) {
                        CacheDao cacheDao = new CacheDao();
                        List<CacheEntity> cacheEntities = cacheDao.queryByKey(new String(body));
                        if (cacheEntities != null) {
                            responseBytes = cacheEntities.get(0).getData();
                        }
                    }
                }
                if (responseBytes != null) {

                    // parseFrom decodes the raw bytes rather than text. The second request starts
                    // directly from this callback.
                    TkSearch.TkSearchData tkSearchData = TkSearch.TkSearchData.parseFrom(responseBytes);
                    String url = tkSearchData.getUrl();
                    Map<String, String> paraMap = tkSearchData.getParaMap();

                    fetchSearchResults(url, paraMap);
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });

    }

    /**
     * Runs the fallback query with xUtils. Every map entry becomes a query-string parameter on a
     * POST to url, and a successful reply replaces the adapter instead of adding to it.
     */
    public void fetchSearchResults(String url, Map<String, String> map) {
        RequestParams params = new RequestParams(url);
        // 添加参数
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        // 设置缓存 30秒
        params.setCacheMaxAge(1000 * 30);

        x.http().post(params, new Callback.CommonCallback<String>() {
            public TkSearchAdapter mTkSearchAdapter;

            @Override
            public void onSuccess(String result) {
                // 成功获取数据
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                Gson gson = new Gson();
                // Every backslash is removed from the reply before Gson parses it, so an escaped
                // quote such as \" becomes a plain quote.
                TkSearchData tkSearchData = gson.fromJson(result.replace("\\", ""), TkSearchData.class);
                results = tkSearchData.getResults();
                int totalResults = tkSearchData.getTotal_results();

                // A new adapter is built for every reply, so fallback results never build up
                // across calls. resultAdapter keeps its items but is no longer attached.
                mTkSearchAdapter = new TkSearchAdapter();
                // page is still the counter of the primary search. It is 1 here when an empty
                // first page triggered the fallback.
                if (page == 1 && results.size() == 0) {
                    Toast.makeText(getActivity(), "您搜索的商品不存在，请重新搜索...", Toast.LENGTH_SHORT).show();
                } else {
                    // More pages are expected only when the result count differs from
                    // total_results and is above 100. For example, 120 of 500 sets hasMore and
                    // footer state 0, while 40 of 500, or 120 of 120, clears hasMore and sets
                    // footer state 1.
                    if (results.size() != totalResults && results.size() > 100) {
                        hasMore = true;
                        mTkSearchAdapter.setFooterState(0);
                    } else {
                        hasMore = false;
                        mTkSearchAdapter.setFooterState(1);
                    }
                    mTkSearchAdapter.setContext(getActivity());
                    mTkSearchAdapter.addItems(results);
                    // Fallback results always show in one column, whichever grid/list mode was
                    // stored.
                    recyclerView.setLayoutManager(new CusGridLayoutManager(getActivity(), 1));
                    recyclerView.setAdapter(mTkSearchAdapter);
                    RecyclerViewHelper.setupBackTop(recyclerView, new CusGridLayoutManager(getActivity(), 1), backTopButton, mTkSearchAdapter);
                    mTkSearchAdapter.notifyDataSetChanged();
                    mTkSearchAdapter.setListener(new TkSearchAdapter.TkClickListener() {
                        @Override
                        public void onItemClick(View view, TkSearchData.ResultsBean resultsBean) {
                            JumpHelper jumpHelper = new JumpHelper(getActivity());
                            jumpHelper.jumpToTkSearch(getActivity(), resultsBean);
                        }
                    });
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // Errors are only logged here. The dialog and the indicators are still stopped in
                // onFinished.
                Log.d("tag_", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so this is the one place
                // where the fallback request always ends the loading state.
                loadingDialog.dismiss();
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // R.id.zonghe opens or closes the sort popup instead of sorting directly. The entries
        // inside the popup set sortType.
        if (view.getId() == R.id.zonghe) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(view);
            } else {
                popupWindow.dismiss();
            }
        } else if (view.getId() == R.id.xiaoliang) {
            // Each sort choice clears the list and calls beginRefreshing. That runs the delegate's
            // delayed reload with page reset to 1 and the new sortType.
            sortType = 1;
            resultAdapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_zh) {
            sortRadio.setText(zongheText.getText());
            popupWindow.dismiss();
            sortType = 0;
            resultAdapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_ascending) {
            sortRadio.setText(ascendingText.getText());
            popupWindow.dismiss();
            sortType = 2;
            resultAdapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_descending) {
            sortRadio.setText(descendingText.getText());
            popupWindow.dismiss();
            sortType = 3;
            resultAdapter.clear();
            refreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.image_grid) {

            // The grid button switches to one column and stores isDefault true, so the next
            // initViews opens in list mode. The first visible position is read before the layout
            // manager changes, so scrolling can return to it.
            PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "SearchAPP");
            prefsHelper.putBoolean("isDefault", true);
            int position = gridLayoutManager.findFirstVisibleItemPosition();
            gridButton.setVisibility(View.GONE);
            linearButton.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(listLayoutManager);
            resultAdapter.setDisplayMode(1);
            // Setting the adapter again makes the RecyclerView bind fresh views for the new
            // display mode.
            recyclerView.setAdapter(resultAdapter);

            ScrollHelper.scrollToItem(listLayoutManager, recyclerView, position);
            resultAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.image_linear) {
            PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "SearchAPP");
            // The reverse of the grid branch: two columns, display mode 0 and isDefault false,
            // with the scroll position carried over the same way.
            prefsHelper.putBoolean("isDefault", false);
            int position = listLayoutManager.findFirstVisibleItemPosition();
            gridButton.setVisibility(View.VISIBLE);
            linearButton.setVisibility(View.GONE);

            resultAdapter.setDisplayMode(0);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(resultAdapter);
            ScrollHelper.scrollToItem(gridLayoutManager, recyclerView, position);
            resultAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        sortRadio = (RadioButton) view.findViewById(R.id.zonghe);
        sortRadio.setOnClickListener(this);
        salesRadio = (RadioButton) view.findViewById(R.id.xiaoliang);
        salesRadio.setOnClickListener(this);

        filterGroup = (RadioGroup) view.findViewById(R.id.filter_gp);
        gridButton = (ImageView) view.findViewById(R.id.image_grid);
        gridButton.setOnClickListener(this);
        linearButton = (ImageView) view.findViewById(R.id.image_linear);
        linearButton.setOnClickListener(this);
        changeLayout = (AutoRelativeLayout) view.findViewById(R.id.change_layout);
        filterLayout = (AutoLinearLayout) view.findViewById(R.id.filter_top);
        recyclerView = (RecyclerView) view.findViewById(R.id.searchApp_recy);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.BGA_refreshLayout);
        backTopButton = (ImageView) view.findViewById(R.id.back_top);
        relativeLayout = (AutoRelativeLayout) view.findViewById(R.id.relative);

        // The sort popup is inflated once here, and its three entries share this fragment as their
        // click listener.
        popupView = getActivity().getLayoutInflater().inflate(R.layout.filter_popup, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background, even one without a bitmap, lets outside touches and the back key dismiss
        // the popup on platform versions that ignore setOutsideTouchable when no background is
        // set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        zongheText = (TextView) popupView.findViewById(R.id.text_zh);
        zongheText.setOnClickListener(this);
        ascendingText = (TextView) popupView.findViewById(R.id.text_ascending);
        ascendingText.setOnClickListener(this);
        descendingText = (TextView) popupView.findViewById(R.id.text_descending);
        descendingText.setOnClickListener(this);

        // Starts with R.id.zonghe checked, which matches sortType 0.
        filterGroup.check(R.id.zonghe);
        sortType = 0;
        pidHelper = new AppConfig(getActivity());

        PrefsHelper prefsHelper = new PrefsHelper(getActivity(), "SearchAPP");
        // isDefault true selects the one-column list with display mode 1; false selects the
        // two-column grid with display mode 0. The visible toggle button always offers the other
        // mode.
        boolean defaultDisplay = prefsHelper.getBoolean("isDefault");

        resultAdapter = new GoodsSearchAdapter();
        resultAdapter.setContext(getActivity());
        gridLayoutManager = new CusGridLayoutManager(getActivity(), 2);
        listLayoutManager = new CusGridLayoutManager(getActivity(), 1);
        recyclerView.setAdapter(resultAdapter);
        if (!defaultDisplay) {
            resultAdapter.setDisplayMode(0);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridButton.setVisibility(View.VISIBLE);
            linearButton.setVisibility(View.GONE);
        } else {
            resultAdapter.setDisplayMode(1);
            recyclerView.setLayoutManager(listLayoutManager);
            gridButton.setVisibility(View.GONE);
            linearButton.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(resultAdapter);
        // The dialog is shown before the first request and stays up until a load path dismisses
        // it.
        loadingDialog = new LoadingDialog(getActivity(), "正在加载中");
        loadingDialog.show();
    }
}
