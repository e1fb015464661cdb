/*
 * Shows one product item passed in the starting Intent: it fills the header views with the item's
 * picture, title, recommendation, prices and coupon, and wires up buttons for back, share, buy and
 * expanding a description panel. Expanding the panel first fetches an image list as JSON and
 * renders it as HTML in the WebView. If that yields no images or fails, it falls back to pulling a
 * description URL out of the item page and loading that page's markup from its first img tag. The
 * isAnima and isShow flags decide whether a tap expands or collapses and whether content still has
 * to be loaded. Share taps pass mHandler to JumpLauncher; on a message, the handler builds an
 * encoded query string and opens a ShareDialog.
 */
package com.xk.span.zutuan.ui.activity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.animation.ObjectAnimator;
import android.content.Intent;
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
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.GoodsDetailData;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.JumpHelper;
import com.xk.span.zutuan.util.JumpLauncher;
import com.xk.span.zutuan.util.LogUtil;
import com.xk.span.zutuan.util.http.NetworkChecker;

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
import org.yx.android.httpframework.BinaryHttpResponseHandler;
import org.yx.android.httpframework.HttpManager;

/**
 * 描述:商品详情界面
 */
public class GoodsDetailActivity extends BaseActivity {

    /**
     * Decides what the next tap on mRlExpand does: true runs starAnima, false runs endAnima. The
     * network callbacks clear it once content arrives, and endAnima sets it back.
     */
    private boolean isAnima = true;

    protected WebView webview;

    private ImageView iv_goods;
    private TextView tv_title;
    private TextView tv_reason;
    private TextView tv_price;
    private TextView tv_old_price;
    private TextView red_quan;
    private TextView tv_sell;

    //箭头展开
    private ImageView image_expand;
    private RelativeLayout mRlExpand;
    private ImageView btn_back;
    private ImageView btn_share;
    private Button btn;

    private AppConfig getPidData;
    /**
     * Base64 form of url, then URL-encoded, appended as the A parameter of the share link.
     */
    private String mEncode;
    /**
     * Item read from the "item" Intent extra in initView; it stays null when the extra is missing,
     * and the network loaders only run when it is set.
     */
    public ShopInfor.ItemModel item;
    private String mTwoTickUrl;
    /**
     * True until the panel has been collapsed once; while true, expanding triggers a fresh load
     * through firstUrl instead of only showing the WebView again.
     */
    private boolean isShow = true;
    /**
     * Query string built by mHandler for sharing; the buy button logs it, so it is null until a
     * share message has been handled.
     */
    private String url;
    protected ScrollView mSc;
    protected TextView mTvQuan;
    protected TextView mTvRmb;


    /**
     * The no-argument constructor binds this Handler to the thread that builds the activity, so
     * both its messages and the Runnables posted to it by the network callbacks run on the UI
     * thread. Posted Runnables run directly and never reach handleMessage.
     */
    public Handler mHandler = new Handler() {
        public String mTz;
        public String price;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            getPidData = new AppConfig(GoodsDetailActivity.this);
            // This local item comes from the message bundle and hides the activity's item field
            // inside this method.
            ShopInfor.ItemModel item = (ShopInfor.ItemModel) msg.getData().getSerializable("data");
            String twoTickUrl = msg.getData().getString("url");
            String shareIconUrl = getPidData.shareIconUrl;

            String pidWeiXinQuan = getPidData.pidWeiXinQuan == null?"":getPidData.pidWeiXinQuan;
            String pidWeiXinHaoyou = getPidData.pidWeiXinHaoyou == null?"":getPidData.pidWeiXinHaoyou;
            String shareAppkey = getPidData.shareAppkey;
            String shareWeiXinCode = getPidData.shareWeiXinCode;
            String shareChooseM = getPidData.shareChooseM;
            String shareChooseN = getPidData.shareChooseN;
            String oneTickInterWordTag = getPidData.oneTickInterWordTag;
            String twoTick = "";
            String quanStr ="";

            // Amounts are integers in hundredths of a yuan, so each display value divides by 100.
            int quanStar = item.getQuanStarFee();
            int quan = item.getQuanAmount();
            double quanStarT = (double) quanStar / 100;

            // The "threshold 元减 amount" text is only built when the coupon threshold is above the
            // EHY price. For example, quanStar 2000 and quan 500 give 20.0 through double division
            // and 5 through int division, so the text is "20.0元减5".
            if (quanStar > item.getEHYPrice()) {
                quanStr = quanStarT + "元减" + quan / 100;
            } else {
                quanStr = "";
            }

            // Percent-encodes the url value so that its own & and = cannot split the outer query
            // string. If encoding throws, mTz keeps its previous value.
            try {
                mTz = URLEncoder.encode(twoTickUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Fields are joined under single-letter keys a to p. The title and picture are not
            // encoded here; the whole string is protected later by Base64 and then URL encoding. l
            // is always 1 and p is always empty.
            url = "a=" + item.getShowTitle()
                    + "&b=" + item.getPic()
                    + "&c=" + (double)item.getShowPrice()/100
                    + "&d="+ (double)(item.getShowPrice() - item.getQuanAmount())/100
                    + "&e=" + quanStr
                    + "&f=" + pidWeiXinQuan
                    + "&g=" + shareAppkey
                    + "&h=" + mTz
                    + "&i=" + shareWeiXinCode+"&j="+item.getItemId()
                    +"&k="+pidWeiXinHaoyou
                    +"&l="+1
                    +"&m="+shareChooseM
                    +"&n="+shareChooseN
                    +"&o="+oneTickInterWordTag
                    +"&p="+twoTick;

            // NO_WRAP keeps the Base64 output on one line. URL encoding then escapes the +, / and
            // = characters that Base64 can produce.
            String encodeData = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            try {
                mEncode = URLEncoder.encode(encodeData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A whole-yuan price after the coupon is shown without decimals. For example, 3000 −
            // 1000 = 2000 gives "20", while 3990 − 1000 = 2990 fails the %100 check and shows as
            // 29.9.
            if ((item.getShowPrice() - item.getQuanAmount()) % 100 == 0) {
                price = "【券后价:" +(item.getShowPrice() - item.getQuanAmount())/100+"元】";
            } else {
                price = "【券后价:" +(double)(item.getShowPrice() - item.getQuanAmount())/100+"元】";

            }
            // The separator before A depends only on the last character of shareIconUrl: "&A="
            // when it ends in "e", otherwise "?A=".
            if (shareIconUrl.endsWith("e")) {
                new ShareDialog(GoodsDetailActivity.this, price+item.getShowTitle(), item.getRecommend(), item.getPic(), shareIconUrl + "&A=" + mEncode);

            } else {
                new ShareDialog(GoodsDetailActivity.this, price+item.getShowTitle(), item.getRecommend(), item.getPic(), shareIconUrl + "?A=" + mEncode);

            }

        }

    };
    /**
     * Item page prefixes used by secondUrl; the item id is appended to BASE_TM_URL directly, and
     * to BASE_TAO_URL followed by ".htm?".
     */
    private static String BASE_TM_URL = "https://detail.m.tmall.com/item.htm?id=";
    private static String BASE_TAO_URL = "https://world.taobao.com/item/";
    /**
     * Set by secondUrl before its request, and read later in the response callback to pick which
     * key to search for and which charset to use.
     */
    private boolean isTM = true;


    /**
     * Because super is not called, nothing is written to outState, so neither the activity nor its
     * views get saved state back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because every findViewById there searches this
        // content view.
        super.setContentView(R.layout.activity_goods_detail);
        initView();
    }


    /**
     * Wraps the string's bytes in a stream and walks pull-parser events until END_DOCUMENT. Parse
     * and IO errors are printed, and the stream is closed in finally either way.
     */
    public void handleCode(String htmlStr) {
        InputStream fis =new ByteArrayInputStream(htmlStr.getBytes());
        try {
            //获得pull解析器对象
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            //指定解析的文件和编码格式
            parser.setInput(fis, "utf-8");
            int eventType = parser.getEventType(); //获得事件类型
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName(); //获得当前节点的名称
                        String attributeValue = parser.getAttributeValue(null, "name");
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next(); //获得下一个事件类型
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            try {
                if(fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求预览图片
     */
    private void firstUrl() {
        // With no item there is no id to request, so nothing is fetched and the panel stays empty.
        if (null != item) {
            String cache = "http://hws.m.taobao.com/cache/mtop.wdetail.getItemDescx/4.1/?&data={item_num_id:"+item.getItemId()+"}";
            OkHttpClient httpClient = new OkHttpClient();
            Request httpRequest = new Request.Builder().get().url(cache).build();
            NetworkChecker networkChecker = new NetworkChecker();
            //判断网络链接状态
            if(networkChecker.isNetworkAvailable(GoodsDetailActivity.this)){
                // The OkHttp callbacks run on a background thread. For that reason, every WebView
                // call and every secondUrl call below is moved to the UI thread.
                httpClient.newCall(httpRequest).enqueue(new ApiCallback() {
                    String  data= "";

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        isAnima = false;
                        // The body can only be read once; it is parsed with Gson into
                        // GoodsDetailData.
                        String jsonData = response.body().string();
                        Gson gson = new Gson();
                        GoodsDetailData goodsDetailData = gson.fromJson(jsonData, GoodsDetailData.class);
                        // A null result, null data or null image list all count as no images and
                        // lead to the fallback.
                        List<String> listImages = goodsDetailData == null || goodsDetailData.getData() == null ? null : goodsDetailData.getData().getImages();
                        if (listImages == null || listImages.size() == 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    secondUrl(item, ""+item.getItemId());
                                }
                            });

                        } else {
                            //////////遍历所有的图片
                            for (String listImage : listImages) {
                                // Each image becomes an img tag that fills the width with a quoted
                                // src. For example, two image URLs produce two consecutive img
                                // tags in data.
                                String quotedUrl = "\""+listImage+"\"";
                                data =    data+ "<img style='min-width:100%;height:auto;' align=\"absmiddle\" src="+quotedUrl+">";
                            }
                            // data is a field of the callback object, so the Runnable reads the
                            // fully built string after the loop.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webview.loadDataWithBaseURL(null, data,"text/html","utf-8",null);
                                }
                            });



                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        // Network failure takes the same path as an empty image list: the
                        // page-scraping fallback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                secondUrl(item, ""+item.getItemId());

                            }
                        });
                    }
                });
            }else{
                // Without a connection, no request is made and isAnima stays true, so the next tap
                // tries again.
                Toast.makeText(GoodsDetailActivity.this,"网络不给力，请检查网络",Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Rotates the arrow 0° to 90° over 500 ms. On the first expansion it loads content and scrolls
     * after 600 ms, just after the animation ends. Later expansions only show the WebView again
     * and clear isAnima right away.
     */
    private void starAnima() {
        //箭头旋转动画
        ObjectAnimator anim = ObjectAnimator.ofFloat(image_expand, "rotation", 0f, 90f);

        anim.setDuration(500);
        anim.start();
        if (isShow) {
            firstUrl();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSc.smoothScrollTo(0, 200);

                }
            },600);


        } else {
            //展示Webview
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
     * Rotates the arrow back, hides the WebView and clears isShow, so later expansions reuse the
     * content already loaded instead of fetching again.
     */
    private void endAnima() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(image_expand, "rotation", 90f, 0f);
        anim.setDuration(500);
        anim.start();
        //隐藏Webview
        webview.setVisibility(View.GONE);
        isAnima = true;
        isShow = false;
    }

    /**
     * The fallback loader. It downloads the item page, finds a description URL inside it,
     * downloads that URL, and loads the markup from its first img tag into the WebView. Its outer
     * failure callback is empty, so isAnima stays true and another tap retries through starAnima.
     */
    private void secondUrl(ShopInfor.ItemModel item, String itemId) {
        String baseUrl;
        // getIsTmall() == 1 picks BASE_TM_URL plus the id. Anything else builds BASE_TAO_URL plus
        // the id plus ".htm?"; for id 123 that is BASE_TAO_URL + "123.htm?".
        if(item.getIsTmall() == 1){
            isTM = true;
            baseUrl = BASE_TM_URL+""+itemId;
        }else{
            isTM = false;
            baseUrl = BASE_TAO_URL+""+itemId+".htm?";
        }
        HttpManager.getInstance().get(GoodsDetailActivity.this, baseUrl, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The first successful page response allows the next tap to collapse the panel,
                // even if no description is found afterwards.
                isAnima = false;
                if(isTM){
                    LogUtil.log("response", new String(bytes));
                    String response = new String(bytes);
                    // The page text is searched as plain text for the key "httpsDescUrl", not
                    // parsed.
                    int descIndex = response.indexOf("httpsDescUrl");
                    LogUtil.log("x=====", "======"+descIndex);
                    if(descIndex>=0){
                        String subs = response.substring(descIndex);
                        LogUtil.log("subs", subs);
                        int commaIndex = subs.indexOf(",");
                        LogUtil.log("y===","y====="+commaIndex);
                        // "httpsDescUrl" has 12 characters, so start index 15 skips the key plus
                        // the three characters after it. The end index commaIndex − 1 drops the
                        // single character before the first comma.
                        String urldata = subs.substring(15, commaIndex - 1);
                        LogUtil.log("urldata",urldata);
                        // The extracted value is prefixed with "http:" to form the request URL.
                        HttpManager.getInstance().get(GoodsDetailActivity.this, "http:"+urldata, new BinaryHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                String result = new String(bytes);
                                // Everything before the first <img is dropped. With no <img, the
                                // WebView is left unchanged.
                                int imgIndex = result.indexOf("<img");
                                if(imgIndex>=0){
                                    String subs = result.substring(imgIndex);
                                    LogUtil.log("subs", subs);
                                    // Every img tag gets an inline style so that images fill the
                                    // width at their natural aspect ratio.
                                    String replace = subs.replaceAll("<img", "<img style='min-width:100%;height:auto;'");
                                    Log.d("tag__", replace);
                                    webview.loadDataWithBaseURL(null,
                                            "<p>" + replace, "text/html", "utf-8",null);
                                }

                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                super.onFailure(i, headers, bytes, throwable);
                            }
                        });


                    }
                }else{
                    LogUtil.log("response", new String(bytes));
                    String response = new String(bytes);
                    // The match is case-sensitive, so "descUrl" does not match the capital D in
                    // "httpsDescUrl".
                    int descIndex = response.indexOf("descUrl");
                    LogUtil.log("x=====", "======"+descIndex);
                    if(descIndex>=0){
                        String subs = response.substring(descIndex);
                        LogUtil.log("subs", subs);
                        int commaIndex = subs.indexOf(",");
                        LogUtil.log("y===","y====="+commaIndex);
                        // "descUrl" has 7 characters, so offset 10 skips it plus three characters,
                        // the same layout as the other branch.
                        String urldata = subs.substring(10, commaIndex - 1);
                        LogUtil.log("urldata",urldata);
                        BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                String result = new String(bytes);
                                int imgIndex = result.indexOf("<img");
                                if(imgIndex>=0){
                                    String subs = result.substring(imgIndex);
                                    LogUtil.log("subs", subs);
                                    String replace = subs.replaceAll("<img", "<img style='min-width:100%;height:auto;'");

                                    webview.loadDataWithBaseURL(null,
                                            "<p>" + replace, "text/html", "GBK", null);
                                }

                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                super.onFailure(i, headers, bytes, throwable);
                            }
                        };
                        // This branch decodes its response as GBK and also loads it into the
                        // WebView as GBK, unlike the UTF-8 branch above.
                        handler.setCharset("GBK");
                        LogUtil.log("charset",handler.getCharset());
                        HttpManager.getInstance().get(GoodsDetailActivity.this, "http:" + urldata, handler);

                    }
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


    /**
     * Binds the views, configures the WebView, reads the item extra and fills the header. Back and
     * share listeners are only attached when an item is present; the expand and buy listeners are
     * always attached.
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
        mTvRmb = (TextView) findViewById(R.id.tv_rmb);
        image_expand = (ImageView) findViewById(R.id.image_expand);
        mRlExpand = (RelativeLayout) findViewById(R.id.rl_expand);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn = (Button) findViewById(R.id.btn);
        // Wide viewport with overview mode fits the page width to the screen. gb2312 is only the
        // default for content that declares no encoding; loadDataWithBaseURL calls pass their own.
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);//将图片调整大小，适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//支持内容重新布局
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("gb2312");
        //注册js到webview的回调类中
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // This local shadows the getPidData field, which is only assigned inside mHandler. The buy
        // button reads type from this instance.
        final AppConfig getPidData = new AppConfig(this);
        Intent intent = getIntent();

        item = (ShopInfor.ItemModel)intent.getSerializableExtra("item");
        // Without an item, the header views keep their layout defaults.
        if(null != item){
            LogUtil.log("item",item.toString());
            if (!TextUtils.isEmpty(item.getPic())) {
                Glide.with(GoodsDetailActivity.this).load(item.getPic()).into(iv_goods);
            }
            tv_title.setText(new String(item.getShowTitle().getBytes()));
            tv_reason.setText(new String(item.getRecommend().getBytes()));
            tv_old_price.setText("¥"+(double)item.getShowPrice()/100);
            tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // When the threshold is above the EHY price, or the coupon is larger than the price,
            // only a "满X减Y" label in smaller text is shown. For example, 2000 and 500 give
            // "满20减5". Otherwise the price after the coupon is shown as a double, such as 29.9.
            if (item.getQuanStarFee() > item.getEHYPrice() || item.getShowPrice() - item.getQuanAmount() < 0) {
                mTvQuan.setVisibility(View.GONE);
                mTvRmb.setVisibility(View.GONE);
                tv_price.setTextSize(15f);
                tv_price.setText("满"+item.getQuanStarFee()/100+"减"+item.getQuanAmount()/100);
            } else {
                tv_price.setText(""+(double)(item.getShowPrice() - item.getQuanAmount()) /100);

            }

            // Integer division, so a coupon of 550 shows as "5元".
            red_quan.setText(item.getQuanAmount()/100+"元");
            tv_reason.setText(Html.fromHtml("推荐理由：" + String.format(getString(R.string.editor_note), new String(item.getRecommend().getBytes()))));
            tv_sell.setText(Html.fromHtml("销量：" + String.format(getString(R.string.sell_red),item.getSealCount()+"")));
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsDetailActivity.this.finish();
                }
            });
            // Passes mHandler, so the sharing result comes back as a message that builds the share
            // link and dialog.
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig appConfig = new AppConfig(GoodsDetailActivity.this);
                    int type = appConfig.type;
                    String shareAppkey = appConfig.shareAppkey;
                    JumpLauncher launcher = new JumpLauncher(GoodsDetailActivity.this);
                    JumpLauncher.openItemModel(GoodsDetailActivity.this, type, shareAppkey, item, mHandler);
                }
            });
        }


        // One button toggles both ways based on isAnima.
        mRlExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAnima) {
                    starAnima();
                } else {
                    endAnima();
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.log("url",url);
                // type 0 goes to jumpByType; any other type requests a plan model for the item.
                if (getPidData.type ==0) {
                    new JumpHelper(GoodsDetailActivity.this).jumpByType(GoodsDetailActivity.this, item);
                } else {
                    new JumpHelper(GoodsDetailActivity.this).requestItemPlanModel(GoodsDetailActivity.this, item);
                }
            }
        });
        // Bound last, but it is only used after a tap, so it is always set by then.
        mSc = (ScrollView)findViewById(R.id.sc);
    }

    /**
     * 与js交互时用到的方法，在js里直接调用的
     */
    final class InJavaScriptLocalObj {

        /**
         * Exposed to page JavaScript as local_obj.showSource. The annotation is what lets WebView
         * call it; it runs on a WebView thread and passes the HTML to handleCode.
         */
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("HTML", html);
            handleCode(html);
        }
    }



}
