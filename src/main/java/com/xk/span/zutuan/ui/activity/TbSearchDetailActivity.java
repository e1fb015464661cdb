/*
 * Shows one search-result item passed in the intent extra "item": its image, title, description,
 * sales count, coupon amount and price after the coupon, and lets the user expand a description
 * panel rendered in a WebView. The first expansion runs firstUrl, which asks a remote description
 * endpoint for image URLs and builds an img-only page; if that fails or returns no images,
 * secondUrl fetches the item page, cuts a description URL out of it, fetches that and renders its
 * HTML from the first img tag on. The flags isAnima and isShow decide whether a tap on the expand
 * row expands or collapses, and whether expanding fetches again or only re-shows loaded content.
 * The buy button routes through JumpHelper according to AppConfig.jumpType. The share button hands
 * the item and mHandler to JumpLauncher, and mHandler.handleMessage then builds a Base64 share
 * parameter and opens ShareDialog using priceAfterCoupon, which initView computed.
 */
package com.xk.span.zutuan.ui.activity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.JumpLauncher;
import com.xk.span.zutuan.util.LogUtil;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.http.NetworkChecker;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.GoodsDetailData;
import com.xk.span.zutuan.model.TbGoodsSearchData;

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
import org.yx.android.httpframework.HttpCallback;
import org.yx.android.httpframework.HttpManager;

/**
 * All network callbacks hand WebView work back to the main thread through mHandler, which is also
 * the target of the share message.
 */
public class TbSearchDetailActivity extends BaseActivity {
    private RelativeLayout mRlExpand;
    /**
     * True means the next tap on the expand row runs starAnima; false means it runs endAnima. A
     * successful network response or starAnima's reuse branch sets it false, and endAnima sets it
     * back to true.
     */
    private boolean isAnima = true;
    /**
     * Stays true until the first collapse, so every expansion before that fetches the description
     * again; after endAnima it is false and expanding only shows the WebView's existing content.
     */
    private boolean isShow = true;
    protected WebView webview;
    private ImageView iv_goods, btn_back,btn_share,image_expand;
    private TextView tv_title, tv_reason, tv_price, tv_old_price, red_quan, tv_sell, mTvQuan ;
    private TbGoodsSearchData.ResultsBean item;
    protected TextView mTvPriceIs;
    protected RelativeLayout mLlQuan;
    private Button btn;
    /**
     * Two-decimal price after the coupon, set in initView and read by mHandler for the share
     * title; it stays null when no item was passed.
     */
    String priceAfterCoupon;
    private AppConfig getPidData;
    /**
     * URL-encoded Base64 form of the share query, written by handleMessage and appended to
     * shareUrl as parameter A.
     */
    private String mEncode;
    private String mTwoTickUrl;
    /**
     * secondUrl appends num_iid here when user_type is 1, and to BASE_TAO_URL plus ".htm?"
     * otherwise.
     */
    private static String BASE_TM_URL = "https://detail.m.tmall.com/item.htm?id=";
    private static String BASE_TAO_URL = "https://world.taobao.com/item/";
    /**
     * Set by secondUrl before its request and read in the response callback to choose the marker,
     * the offset and the charset used to parse the page.
     */
    private boolean isTM = true;
    protected ScrollView mSc;
    private String url;

    public TbSearchDetailActivity() {
        super();
    }

    /**
     * The body is empty and super is not called, so the framework's default saving of view
     * hierarchy state does not run for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView looks up views by id, so the layout has to be set before it runs.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_goods_detail);
        initView();
    }

    /**
     * Called from the JavaScript bridge with page HTML; it treats the string as XML and walks
     * pull-parser events up to END_DOCUMENT, reading each start tag's name and its "name"
     * attribute. Parse and IO errors are only printed, and the stream is closed in finally.
     */
    public void handleCode(String source) {
        InputStream stream = new ByteArrayInputStream(source.getBytes());
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, "utf-8");

            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        parser.getName();
                        parser.getAttributeValue(null, "name");
                    // START_TAG falls through to the empty default, so every event ends the same
                    // way.
                    default:
                }
            }
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }


    /**
     * Fallback path for the description: fetches the item page, finds a description URL in the raw
     * text, fetches that URL and loads its HTML from the first img tag on. A null item does
     * nothing.
     */
    private void secondUrl(TbGoodsSearchData.ResultsBean item) {
        if (item != null) {
            String url;
            if (item.getUser_type() == 1){
                isTM = true;
                url = BASE_TM_URL + item.getNum_iid();
            }else{
                isTM = false;
                url = BASE_TAO_URL + item.getNum_iid() + ".htm?";
            }
            HttpManager.getInstance().get(TbSearchDetailActivity.this, url, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // Cleared on any page response, even when no description URL is found, so the
                    // next tap collapses.
                    isAnima = false;
                    if (isTM){
                        LogUtil.log("response", new String(bytes));
                        String response = new String(bytes);
                        // The offset 15 skips the 12-character marker plus three characters: for
                        // subs = httpsDescUrl":"//h/p",... substring(15, commaIndex - 1) yields
                        // //h/p without the closing quote, and "https:" is prefixed. If no comma
                        // follows, commaIndex is -1 and substring throws
                        // StringIndexOutOfBoundsException.
                        int descIndex = response.indexOf("httpsDescUrl");
                        LogUtil.log("x=====","======" + descIndex);
                        if (descIndex >= 0){
                            String subs = response.substring(descIndex);
                            LogUtil.log("subs",subs);
                            int commaIndex = subs.indexOf(",");
                            LogUtil.log("y===","y=====" + commaIndex);
                            String urldata = subs.substring(15,commaIndex-1);
                            LogUtil.log("urldata",urldata);
                            HttpManager.getInstance().get(TbSearchDetailActivity.this, "https:"+urldata, new HttpCallback() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    String sourceData = new String(bytes);
                                    int imgIndex = sourceData.indexOf("<img");
                                    if (imgIndex>=0) {
                                        LogUtil.log("subs", sourceData.substring(imgIndex));
                                        String sData =sourceData.substring(imgIndex);
                                        // Everything before the first img tag is dropped and each
                                        // tag gets an inline style making the image at least full
                                        // width with its height following its aspect ratio; a page
                                        // with no img tag loads nothing.
                                        sData = sData.replaceAll("<img", "<img style='min-width:100%;height:auto;'");
                                        webview.loadDataWithBaseURL(null, "<p>" + sData, "text/html", "utf-8", null);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    super.onFailure(statusCode, headers, bytes, throwable);
                                }
                            });
                        }
                    }else {
                        LogUtil.log("response", new String(bytes));
                        String response = new String(bytes);
                        // Same cut as the other branch, with offset 10 for the 7-character
                        // "descUrl" plus three characters, e.g. descUrl":"//h/p", gives //h/p.
                        int descIndex = response.indexOf("descUrl");
                        LogUtil.log("x=====","======" + descIndex);
                        if (descIndex >= 0){
                            String subs = response.substring(descIndex);
                            LogUtil.log("subs",subs);
                            int commaIndex = subs.indexOf(",");
                            LogUtil.log("y===","y=====" + commaIndex);
                            String urldata = subs.substring(10,commaIndex-1);
                            LogUtil.log("urldata",urldata);
                            HttpCallback callBack = new HttpCallback() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    String sourceData = new String(bytes);
                                    int imgIndex = sourceData.indexOf("<img");
                                    if (imgIndex>=0) {
                                        LogUtil.log("subs", sourceData.substring(imgIndex));
                                        String sData =sourceData.substring(imgIndex);
                                        sData = sData.replaceAll("<img", "<img style='min-width:100%;height:auto;'");
                                        webview.loadDataWithBaseURL(null, "<p>" + sData, "text/html", "GBK", null);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    super.onFailure(statusCode, headers, bytes, throwable);
                                }
                            };
                            // This branch sets GBK on the callback before the request and declares
                            // GBK when loading into the WebView, while the other branch declares
                            // utf-8.
                            callBack.setCharset("GBK");
                            LogUtil.log("charset",callBack.getCharset());
                            HttpManager.getInstance().get(TbSearchDetailActivity.this, "https:"+urldata, callBack);
                        }}
                }

                // A failed item-page request does nothing, so isAnima stays true and the next tap
                // tries to expand again.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        }

    }


    /**
     * Primary description path: requests the item's image list with OkHttp and, on the main
     * thread, either renders those images or falls back to secondUrl. Offline it only shows a
     * toast and leaves isAnima true.
     */
    private void firstUrl() {
        if (item != null) {
            // num_iid is inserted into the brace-wrapped data parameter as-is.
            String firstUrl = "http://hws.m.taobao.com/cache/mtop.wdetail.getItemDescx/4.1/?&data={item_num_id:" + item.getNum_iid() + "}";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(firstUrl).build();
            NetworkChecker checker = new NetworkChecker();
            if (NetworkChecker.isNetworkAvailable(this)) {
                client.newCall(request).enqueue(new ApiCallback() {
                    // Belongs to this callback object, so each firstUrl call starts with an empty
                    // string and appends one img tag per image.
                    String data = "";
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        isAnima = false;
                        // Runs on an OkHttp worker thread; a missing data object or image list
                        // becomes a null list rather than an exception here.
                        String json = response.body().string();
                        GoodsDetailData goodsDetailData = new Gson().fromJson(json, GoodsDetailData.class);
                        final List<String> images = goodsDetailData == null || goodsDetailData.getData() == null ? null : goodsDetailData.getData().getImages();
                        // WebView calls and secondUrl's request have to start on the main thread,
                        // so the result is posted to mHandler, which was created with the activity
                        // on that thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                    if (images == null || images.size() == 0){
                                     secondUrl(item);
                                    }else{
                                        for (String img : images){
                                            // Each URL is HTML-escaped and wrapped in double
                                            // quotes before going into src, e.g. a&b becomes
                                            // "a&amp;b".
                                            String quotedUrl = "\"" + TextUtils.htmlEncode(img) + "\"";
                                            data = data + "<img style=\'min-width:100%;height:auto;\' align=\"absmiddle\" src=" + quotedUrl + ">";
                                        }
                                        webview.loadDataWithBaseURL(null,data, "text/html", "utf-8", null);
                                    }
                            }
                        });
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                secondUrl(item);
                                }
                            });
                        }
                    });
            } else {
                Toast.makeText(TbSearchDetailActivity.this, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rotates the arrow from 0 to 90 degrees over 500 ms. On an expansion before any collapse it
     * fetches the description and scrolls down 200 px after 600 ms, once the rotation is done;
     * isAnima is then cleared by the network response, not here.
     */
    private void starAnima() {
        ObjectAnimator
                .ofFloat(image_expand, "rotation",  0f, 90f)
                .setDuration(500)
                .start();
        if (isShow) {
            firstUrl();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSc.smoothScrollTo(0, 200);
                }
            },600);
        } else {
            // Reuse branch: the WebView keeps the content from the earlier fetch, so it is only
            // made visible and isAnima is cleared at once.
            webview.setVisibility(View.VISIBLE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSc.smoothScrollTo(0, 200);
                }
            });
            isAnima = false;
        }

    }

    /**
     * Rotates the arrow back and hides the WebView; setting isAnima true makes the next tap
     * expand, and isShow false makes that expansion reuse the loaded content.
     */
    private void endAnima() {
        ObjectAnimator
                .ofFloat(image_expand, "rotation",  90f, 0f)
                .setDuration(500)
                .start();
        webview.setVisibility(View.GONE);
        isAnima = true;
        isShow = false;
    }

    /**
     * Binds the views, configures the WebView, reads the item and fills in price and coupon text.
     * Back and share listeners are attached only when item is non-null.
     */
    private void initView() {
        webview = (WebView) findViewById(R.id.webview);
        iv_goods = (ImageView) findViewById(R.id.iv_goods);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        red_quan = (TextView) findViewById(R.id.red_quan);
        tv_sell = (TextView) findViewById(R.id.tv_sell);
        mTvQuan = (TextView) findViewById(R.id.tv_quan);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_share =  (ImageView) findViewById(R.id.btn_share);
        mTvPriceIs = (TextView) findViewById(R.id.tv_price_is);
        mLlQuan = (RelativeLayout) findViewById(R.id.ll_quan);
        btn = (Button) findViewById(R.id.btn);
        image_expand =  (ImageView) findViewById(R.id.image_expand);
        mRlExpand = (RelativeLayout)findViewById(R.id.rl_expand);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        // Used for content that declares no charset; the loadDataWithBaseURL calls in this class
        // pass their own encoding.
        settings.setDefaultTextEncodingName("gb2312");
        // Exposes InJavaScriptLocalObj to page scripts under the name local_obj.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        item = (TbGoodsSearchData.ResultsBean) this.getIntent().getSerializableExtra("item");

        // The listeners capture this local and read jumpType when clicked.
        final AppConfig getPidData = new AppConfig(this);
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

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A jumpType of 0 opens the coupon click URL directly; any other value requests a
                // search plan with num_iid, seller_id and the coupon URL.
                if (getPidData.jumpType==0){
                    new JumpHelper(TbSearchDetailActivity.this).openTaobaoUrl(TbSearchDetailActivity.this,item.getCoupon_click_url());
                }else {
                    new JumpHelper(TbSearchDetailActivity.this).requestSearchPlan(TbSearchDetailActivity.this, item.getNum_iid(), item.getSeller_id(), item.getCoupon_click_url());
                }
            }
        });

        if (item != null) {
            LogUtil.log("item",item.toString());
            if (!TextUtils.isEmpty(item.getPict_url())) {
                Glide.with(this).load(item.getPict_url()).into((iv_goods));
            }
            String title = item.getTitle();
            tv_title.setText(new String(title.getBytes()));
            tv_reason.setText(new String(item.getItem_description().getBytes()));
            // Without a coupon in the "满X元减Y元" form the discount is 0
            String coupon_info = String.valueOf(item.getCoupon_info()).matches(".+元减.+元") ? item.getCoupon_info() : "满0元减0元";
            coupon_info.substring(1, coupon_info.indexOf("元"));
            // The amount is the text between the coupon's reduction marker and its last yuan sign,
            // e.g. 满100元减20元 gives "20" and the fallback gives "0".
            String couponAmount = coupon_info.substring(coupon_info.indexOf("减") + 1, coupon_info.lastIndexOf("元"));
            tv_old_price.setText("¥" + item.getZk_final_price());
            tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中横线

            // parseDouble throws on a non-numeric amount or price. Example: zk_final_price "59.90"
            // minus coupon 20 formats as "39.90".
            Double doubleQuan = Double.parseDouble(couponAmount);
            Double doublePrice = Double.parseDouble(item.getZk_final_price()) - doubleQuan;
            String format = String.format("%.2f", doublePrice);
            priceAfterCoupon = format;
            tv_price.setText(format);

            red_quan.setText(couponAmount + "元");

            // Replaces the plain description set a few lines above with the editor_note formatted
            // HTML.
            tv_reason.setText(Html.fromHtml("推荐理由：" + String.format(getString(R.string.editor_note), new String(item.getItem_description().getBytes()))));
            tv_sell.setText(Html.fromHtml("销量：" + String.format(getString(R.string.sell_red), item.getVolume() + "")));
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            btn_share.setOnClickListener(new View.OnClickListener() {
                public String url;
                public String mTz;

                @Override
                public void onClick(View v) {
                    // jumpType is read at click time; JumpLauncher receives mHandler so that the
                    // share message reaches handleMessage.
                    int type = getPidData.jumpType;
                    new JumpLauncher(TbSearchDetailActivity.this);
                    JumpLauncher.openTbResult(type, item, mHandler);
                }
            });
        }
        // Assigned last, but starAnima only scrolls mSc from click handlers, which run after
        // initView returns.
        mSc = (ScrollView) findViewById(R.id.sc);
    }
    /**
     * Runnables posted by firstUrl and starAnima run their own code and bypass handleMessage; only
     * messages without a callback, such as the share message, arrive here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final AppConfig getPidData = new AppConfig(TbSearchDetailActivity.this);

            // The message bundle must hold the item under "data" and a link under "url";
            // resultsBean is dereferenced without a null check.
            final TbGoodsSearchData.ResultsBean resultsBean = (TbGoodsSearchData.ResultsBean) msg.getData().getSerializable("data");
            String link = msg.getData().getString("url");
            String shareUrl = getPidData.shareUrl;
            // Only f and k default to an empty string; the other parameters are concatenated as
            // they are, so a null value appears as the text "null".
            String fParam = getPidData.fParam == null ? "" : getPidData.fParam;
            String kParam = getPidData.kParam == null ? "" : getPidData.kParam;
            String gParam = getPidData.gParam;
            String iParam = getPidData.iParam;
            String mParam = getPidData.mParam;
            String nParam = getPidData.nParam;
            String oParam = getPidData.oParam;

            String coupon_info = resultsBean.getCoupon_info();

            try {
                // Kept in the field mTz; if encoding threw, the value from an earlier share stays.
                mTz = URLEncoder.encode(link, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Query keys a to p in fixed order; title, picture URL and coupon are not encoded one
            // by one, since the whole string is Base64 encoded without line breaks and then
            // URL-encoded, which turns Base64's plus, slash and equals signs into percent escapes.
            url = "a=" + resultsBean.getTitle() + "&b=" + resultsBean.getPict_url() + "&c=" + "" + "&d=" + "" + "&e=" +
                    coupon_info + "&f=" + fParam + "&g=" + gParam + "&h=" + mTz + "&i=" + iParam + "&j=" + "" + "&k=" + kParam + "&l=1" + "&m=" + mParam + "&n=" + nParam + "&o=" + oParam +"&p=" +resultsBean.getZk_final_price();

            String base64Params = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            try {
                mEncode = URLEncoder.encode(base64Params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A shareUrl ending in "e" gets the A parameter after an ampersand, any other after a
            // question mark; a null shareUrl throws here.
            if (shareUrl.endsWith("e")) {
                new ShareDialog(TbSearchDetailActivity.this, "【券后价:" + priceAfterCoupon + "元】" + resultsBean.getTitle(), resultsBean.getItem_description(), resultsBean.getPict_url(), shareUrl + "&" + "A" + "=" + mEncode);

            } else {
                new ShareDialog(TbSearchDetailActivity.this, "【券后价:" + priceAfterCoupon + "元】" + resultsBean.getTitle(), resultsBean.getItem_description(), resultsBean.getPict_url(), shareUrl + "?" + "A" + "=" + mEncode);
            }
        }
    };
    /**
     * Link URL-encoded in handleMessage and used as the h parameter of the share query.
     */
    String mTz;
    /**
     * showSource can be called from page JavaScript as local_obj.showSource(html); such calls
     * arrive on a WebView background thread, and it logs the HTML and passes it to handleCode.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("HTML", html);
            handleCode(html);
        }
    }
}
