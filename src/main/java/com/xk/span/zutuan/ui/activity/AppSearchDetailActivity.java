/*
 * Shows one search-result item passed in the intent and, on demand, its description in an embedded
 * WebView. initView binds the item's fields and wires the expand row, the buy button and the share
 * button. Expanding first calls firstUrl (a JSON image list); if that yields no images or fails,
 * secondUrl scrapes a description URL from the item page and loads its HTML from the first img tag
 * on. The flags isAnima and isShow, plus mHandler on the main thread, tie the asynchronous
 * callbacks back to the views. The share path receives its data through mHandler's messages.
 */
package com.xk.span.zutuan.ui.activity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.JumpLauncher;
import com.xk.span.zutuan.util.LogUtil;
import com.xk.span.zutuan.util.http.NetworkChecker;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.GoodsDetailData;
import com.xk.span.zutuan.model.GoodsSearchData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.yx.android.httpframework.HttpResponseHandler;

/**
 * Every field is touched on the main thread except isAnima and data, which the network callbacks
 * also write.
 */
public class AppSearchDetailActivity extends BaseActivity {
    /**
     * True means the next click on the expand row opens the description. Network success callbacks
     * and the second branch of starAnima set it false; endAnima sets it back to true.
     */
    private boolean isAnima = true;
    /**
     * Stays true until the first collapse, so only the first expansion fetches content; later
     * expansions reuse whatever the WebView already holds.
     */
    private boolean isShow = true;
    /**
     * URL-encoded Base64 form of the query string built in mHandler, appended to the share link as
     * the A parameter.
     */
    private String mEncode;
    private String mTwoTickUrl;
    /**
     * Overwritten by mHandler with the plain share query string; unrelated to the local url
     * variables in handleMessage and firstUrl.
     */
    private String url;
    /**
     * All view lookups happen in initView, so the layout must be set before it runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_goods_detail);
        initView();
    }

    /**
     * Because super is not called, the framework's view state is also left out of the bundle, and
     * a recreated activity rebuilds everything from the intent's item alone.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved.
    }
    /**
     * Called from the JavaScript bridge with page HTML. The HTML is fed as UTF-8 bytes to an XML
     * pull parser. Markup that is not well-formed XML raises XmlPullParserException, which is
     * printed and ends the walk early. The stream is closed in finally either way.
     */
    public void handleCode(String code) {
        InputStream inputStream = new ByteArrayInputStream(code.getBytes());

        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int type = pullParser.getEventType();
            // Advances one event at a time until END_DOCUMENT; only START_TAG events are
            // inspected.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Reads the element name and its namespace-less "name" attribute into
                        // locals that go out of scope at the break.
                        String tagName = pullParser.getName();
                        String id_name = pullParser.getAttributeValue(null,"name");
                        break;
                }
                type = pullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public GoodsSearchData.ResultBean.ItemsBean item;

    /**
     * Set by secondUrl before its request and read inside the response callback to pick the Tmall
     * or the other parsing branch; a second secondUrl call before the first response would change
     * which branch the earlier response takes.
     */
    private boolean isTM = true;//是否天猫

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; it runs the UI-side Runnables posted from network callbacks and is also handed to
     * JumpLauncher.openGoodsItem as the target of share messages.
     */
    public Handler mHandler = new Handler() {
        public String mTz;
        public String price;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppConfig config = new AppConfig(AppSearchDetailActivity.this);
            // The message bundle must carry the item under "data" and a link under "url"; a
            // missing item makes the getters below throw.
            GoodsSearchData.ResultBean.ItemsBean item = (GoodsSearchData.ResultBean.ItemsBean)msg.getData().getSerializable("data");
            String url = msg.getData().getString("url");
            //分享用的参数
            String shareBaseUrl = config.shareBaseUrl;

            // Only pid and channel are mapped from null to an empty string; the other config
            // values are concatenated as they are, so a null one appears as the text "null".
            String pid = config.pid == null?"":config.pid;
            String channel = config.channel == null?"":config.channel;
            String shopKey = config.shopKey;
            String key = config.appKey;
            String unionId = config.unionId;
            String subUnionId = config.subUnionId;
            String relationId = config.relationId;
            // The link goes into the h parameter of an outer query, so its own & and = must be
            // escaped; on failure mTz keeps its previous value.
            try {
                mTz= URLEncoder.encode(url,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Builds a fixed a to p query with the title, picture, both prices, pid, shopKey,
            // encoded link, appKey, item type, channel, the constant 1 and the union ids; e and p
            // are always empty.
            AppSearchDetailActivity.this.url = "a="+item.getTitle()+"&b="+item.getPic()+"&c="+item.getSKUPrice()+"&d="+item.getPrice()+"&e="+""+"&f="+pid+"&g="+shopKey+"&h="+mTz+"&i="+key+"&j="+item.getItemType()+"&k="+channel+"&l="+1+"&m="+unionId+"&n="+subUnionId+"&o="+relationId+"&p=";
            //编码
            final String encode = Base64.encodeToString(AppSearchDetailActivity.this.url.getBytes(), Base64.NO_WRAP);
            // Base64 output can contain +, / and =, which would be misread in a URL, so the
            // NO_WRAP Base64 string is URL-encoded once more.
            try {
                mEncode= URLEncoder.encode(encode,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If shareBaseUrl ends with the letter e, A is appended after &, otherwise after ?.
            // For example, a base ending in "x" gives base?A=..., and one ending in "e" gives
            // base&A=....
            if (shareBaseUrl.endsWith("e")){
                new ShareDialog(AppSearchDetailActivity.this,"【券后价:"+item.getPrice()+"元】"+item.getTitle(),item.getRecommend(),item.getPic(),shareBaseUrl+"&A="+mEncode);
            }else {
                new ShareDialog(AppSearchDetailActivity.this,"【券后价:"+item.getPrice()+"元】"+item.getTitle(),item.getRecommend(),item.getPic(),shareBaseUrl+"?A="+mEncode);
            }
        }
    };
    //封装类
    final class InJavaScriptLocalObj {
        /**
         * Registered in initView under the name local_obj, so page script can call
         * local_obj.showSource(html); the HTML is logged and then parsed by handleCode.
         */
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("HTML", html);
            handleCode(html);
        }
    }
    /**
     * Item-page host for items whose getIsTmall() is 1; the numeric id is appended directly.
     */
    private static String BASE_TM_URL = "https://detail.m.tmall.com/item.htm?id=";
    /**
     * Item-page host for all other items; secondUrl appends the id plus ".htm?".
     */
    private static String BASE_TAO_URL = "https://world.taobao.com/item/";
    /**
     * Fallback content loader, run on the main thread through mHandler. It fetches the item page,
     * cuts a description URL out of the raw response text, fetches that description, and loads it
     * into the WebView from its first img tag onward. With a null item, nothing is requested.
     */
    private void secondUrl(GoodsSearchData.ResultBean.ItemsBean item,String nid){
        if (item!=null){
            if (item.getIsTmall()==1){
                //tm
                isTM = true;
                nid = BASE_TM_URL+nid;
            }else {
                //taobao
                isTM = false;
                nid = BASE_TAO_URL+nid+".htm?";
            }
            // The HttpManager callbacks touch webview directly, so they are assumed to be
            // delivered on the main thread.
            org.yx.android.httpframework.HttpManager.getInstance().get(this,nid,new HttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    // Clears isAnima even when no description marker is found, so the next click
                    // collapses an empty panel.
                    isAnima = false;
                    if (isTM){
                        LogUtil.log("response", new String(bytes));
                        String response = new String(bytes);
                        int descIndex = response.indexOf("httpsDescUrl");
                        LogUtil.log("x=====","======"+descIndex);
                        if (descIndex>=0){
                            String subs = response.substring(descIndex);
                            LogUtil.log("subs",subs);
                            int index = subs.indexOf(",");
                            LogUtil.log("y===","y====="+index);
                            // Takes the text from a fixed offset of 15 after the start of
                            // "httpsDescUrl" up to one character before the first comma. For
                            // example, if that comma sits at index 60 of subs, characters 15 to 58
                            // are taken. "https:" is then prefixed to the result.
                            String urldata = subs.substring(15, index-1);
                            LogUtil.log("urldata", urldata);
                            org.yx.android.httpframework.HttpManager.getInstance().get(AppSearchDetailActivity.this, "https:" + urldata, new HttpResponseHandler(){
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    String result = new String(bytes);
                                    int imgIndex = result.indexOf("<img");
                                    if (imgIndex>=0){
                                        LogUtil.log("subs",result.substring(imgIndex));
                                        String subs = result.substring(imgIndex);
                                        // Every img tag gets an inline style so that images fill
                                        // the WebView width and keep their aspect ratio.
                                        subs = subs.replaceAll("<img", "<img style='min-width:100%;height:auto;'");
                                        // The leading <p> gives the fragment an opening element
                                        // because everything before the first img is dropped; the
                                        // null base URL means relative links in the description do
                                        // not resolve against its host.
                                        webview.loadDataWithBaseURL(null, "<p>"+subs, "text/html", "utf-8", null);
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    super.onFailure(i, headers, bytes, throwable);
                                }
                            });
                        }
                    }else {
                        //淘宝的
                        LogUtil.log("response", new String(bytes));
                        String response = new String(bytes);
                        int descIndex = response.indexOf("descUrl");
                        LogUtil.log("x=====","======"+descIndex);
                        if (descIndex>=0){
                            String subs = response.substring(descIndex);
                            LogUtil.log("subs",subs);
                            int index = subs.indexOf(",");
                            LogUtil.log("y===","y====="+index);
                            // Same extraction as the Tmall branch but keyed on "descUrl" with an
                            // offset of 10. For example, with the first comma at index 50,
                            // characters 10 to 48 of subs become the URL.
                            String urldata = subs.substring(10, index-1);
                            LogUtil.log("urldata", urldata);
                            // Unlike the Tmall branch, this description is decoded as GBK, both by
                            // the handler's charset and in the loadDataWithBaseURL call.
                            HttpResponseHandler gbk = new HttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    String result = new String(bytes);
                                    int imgIndex = result.indexOf("<img");
                                    if (imgIndex>=0){
                                        LogUtil.log("subs",result.substring(imgIndex));
                                        String subs = result.substring(imgIndex);
                                        subs = subs.replaceAll("<img", "<img style='min-width:100%;height:auto;'");
                                        webview.loadDataWithBaseURL(null, "<p>"+subs, "text/html", "GBK", null);
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    super.onFailure(i, headers, bytes, throwable);
                                }
                            };
                            gbk.setCharset("GBK");
                            LogUtil.log("charset",gbk.getCharset());
                            org.yx.android.httpframework.HttpManager.getInstance().get(AppSearchDetailActivity.this, "https:" + urldata, gbk);
                        }
                    }
                }
                // A failed item-page request leaves isAnima true and the panel empty, so another
                // click on the expand row repeats the request.
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }


    }

    /**
     * Rotates the arrow to 90 degrees and fills or reveals the description. The first time, it
     * starts the fetch and scrolls after 600 ms so the new content has time to start laying out.
     * Later times it makes the WebView visible again and scrolls on the next loop pass.
     */
    private void starAnima() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(image_expand, "rotation", 0, 90);
        rotation.setDuration(500);
        rotation.start();
        if (isShow) {
            firstUrl();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mSc.smoothScrollTo(0,200);
                }
            },600);


        } else {
            webview.setVisibility(View.VISIBLE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSc.smoothScrollTo(0,200);
                }
            });
            // Only the reveal path clears isAnima here; on the fetch path, isAnima stays true
            // until a response arrives, so clicking again before then runs starAnima and fetches
            // once more.
            isAnima = false;
        }

    }

    /**
     * Primary loader. It asks a cached JSON endpoint for the item's image list on an OkHttp
     * background thread. Images are rendered as a stack of img tags, and an empty list or failure
     * hands off to secondUrl. Without a network connection it only shows a toast, and with a null
     * item it does nothing.
     */
    private void firstUrl() {
        if (item != null) {
            // The id is placed unescaped inside a JSON-like data query parameter.
            String url = "https://hws.m.taobao.com/cache/mtop.wdetail.getItemDescx/4.1/?&data={item_num_id:" + item.getNid() + "}";

            OkHttpClient httpClient = new OkHttpClient();
            Request httpRequest = new Request.Builder().get().url(url).build();
            new NetworkChecker();
            if (NetworkChecker.isNetworkAvailable(this)) {
                Call call = httpClient.newCall(httpRequest);
                call.enqueue(new ApiCallback() {
                    String data="";
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        // Set on the OkHttp worker thread, while the click listener reads it on
                        // the main thread.
                        isAnima = false;
                        String json = response.body().string();
                        Gson gson = new Gson();
                        GoodsDetailData goodsDetailData = gson.fromJson(json, GoodsDetailData.class);
                        // Null-safe at each level, so a body with no data or no images falls
                        // through to secondUrl as if the list were empty.
                        List<String> images = goodsDetailData == null || goodsDetailData.getData() == null ? null : goodsDetailData.getData().getImages();
                        // Posted to mHandler because secondUrl starts UI-bound work and must run
                        // on the main thread.
                        if (images == null || images.size()==0){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    secondUrl(item,item.getNid()+"");
                                }
                            });
                        }else {
                            // Each URL is wrapped in double quotes and turned into a full-width
                            // img tag. Two images give two consecutive tags in data.
                            for (String image : images) {
                                image = "\"" + image + "\"";
                                data = data + "<img style='min-width:100%;height:auto;' align=\"absmiddle\" src=" + image + ">";
                            }
                            // WebView calls must run on the UI thread, and this callback runs on
                            // an OkHttp worker.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                                }
                            });
                        }
                    }

                    // A transport failure takes the same fallback as an empty image list.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                secondUrl(item,item.getNid()+"");
                            }
                        });
                    }
                });
            } else {
                Toast.makeText(this, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reverses the arrow, hides the WebView without clearing it, and clears isShow so later
     * expansions only reveal what was already loaded.
     */
    private void endAnima() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(image_expand, "rotation", 90, 0);
        rotation.setDuration(500);
        rotation.start();
        webview.setVisibility(View.GONE);
        isAnima = true;
        isShow = false;
    }

    protected WebView webview;
    private ImageView iv_goods;
    private TextView tv_title;
    private TextView tv_reason;
    private TextView tv_price;
    private TextView tv_old_price;
    private TextView tv_sell;
    private ImageView btn_back;
    private ImageView btn_share;
    private ImageView image_expand;
    private RelativeLayout mRlExpand;
    protected ScrollView mSc;
    protected LinearLayout mLlScroll;
    private Button btn;
    private AppConfig getPidData;
    private TextView red_quan;

    /**
     * Resolves every view, configures the WebView, reads the item from the "item" intent extra and
     * wires the listeners. The back and share listeners and all field bindings are only set when
     * the item is non-null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webview = (WebView) findViewById(R.id.webview);
        iv_goods = (ImageView) findViewById(R.id.iv_goods);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        red_quan = (TextView) findViewById(R.id.red_quan);
        tv_sell = (TextView) findViewById(R.id.tv_sell);
        image_expand = (ImageView) findViewById(R.id.image_expand);
        mRlExpand = (RelativeLayout) findViewById(R.id.rl_expand);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        mSc =  findViewById(R.id.sc);
        mLlScroll = findViewById(R.id.ll_scroll);
        btn = (Button) findViewById(R.id.btn);

        WebSettings webSettings = webview.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        webSettings.setUseWideViewPort(true);//是否使用wideViewport
        webSettings.setLoadWithOverviewMode(true);//是否使用overview mode 加载页面
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//webview的布局方式
        webSettings.setJavaScriptEnabled(true);
        // Pages loaded without an explicit charset are decoded as gb2312; the loadDataWithBaseURL
        // calls in this class pass their own encoding.
        webSettings.setDefaultTextEncodingName("gb2312");
        // Exposes InJavaScriptLocalObj to page script as local_obj; with JavaScript enabled above,
        // any page loaded here can call showSource.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        getPidData = new AppConfig(this);
        item = (GoodsSearchData.ResultBean.ItemsBean) getIntent().getSerializableExtra("item");
        // isAnima decides direction. True opens through starAnima, and false closes through
        // endAnima.
        mRlExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnima) {
                    starAnima();
                } else {
                    endAnima();
                }
            }
        });
        // jumpType 0 from AppConfig selects openGoodsEdetail, and any other value selects
        // requestItemPlan; both receive the current item, which may be null.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NetworkChecker();
                if (NetworkChecker.isNetworkAvailable(AppSearchDetailActivity.this)){
                    //添加跳转
                    if (getPidData.jumpType == 0) {
                        JumpHelper helper = new JumpHelper(AppSearchDetailActivity.this);
                        helper.openGoodsEdetail(AppSearchDetailActivity.this,item);
                        return;
                    }
                    JumpHelper helper = new JumpHelper(AppSearchDetailActivity.this);
                    helper.requestItemPlan(AppSearchDetailActivity.this,item);
                }else {
                    Toast.makeText(AppSearchDetailActivity.this, "网络不给力,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (item != null) {
            LogUtil.log("item", item.toString());
            if (!TextUtils.isEmpty(item.getPic())) {
                Glide.with(this).load(item.getPic()).into(iv_goods);
            }

            // The getBytes round-trip re-decodes the text with the platform default charset; title
            // and recommend must be non-null here.
            tv_title.setText(new String(item.getTitle().getBytes()));
            tv_reason.setText(new String(item.getRecommend().getBytes()));
            tv_old_price.setText("¥" + item.getSKUPrice());
            // Setting the flags directly replaces any existing paint flags with strike-through
            // plus anti-aliasing, showing the SKU price as the crossed-out price.
            tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tv_price.setText("" + item.getPrice());
            red_quan.setText(item.getQuanMoney() + "元");
            tv_reason.setText(Html.fromHtml("推荐理由："
                    + String.format(getString(R.string.editor_note), new String(item.getRecommend().getBytes()))));
            tv_sell.setText(Html.fromHtml("销量："
                    + String.format(getString(R.string.sell_red), item.getSealCount() + "")));
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // A fresh AppConfig is read on each tap, so jumpType and shopKey reflect the current
            // configuration; mHandler is passed along so that a message carrying "data" and "url"
            // can later build the share dialog.
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig appConfig=new AppConfig(AppSearchDetailActivity.this);//先获取配置
                    int jumpType=appConfig.jumpType;
                    String mTaoKeAppKey=appConfig.shopKey;

                    new JumpLauncher(AppSearchDetailActivity.this);
                    JumpLauncher.openGoodsItem(AppSearchDetailActivity.this,jumpType,mTaoKeAppKey,item,mHandler);
                }
            });
        }
    }
}
