/*
 * Routes a tapped goods item, search result or banner to a destination: an in-app detail screen,
 * the Taobao app (through the Baichuan SDK or an ACTION_VIEW deep link), or LingQuanActivity when
 * that app is missing. The public jump methods pick a path from AppConfig flags such as
 * directOpen, openMode and alibcOpen. They then either open a coupon link built locally or first
 * ask the server for a plan. Plan requests serialize a protobuf, send it through HttpHelper.post,
 * store any returned TKInfo in the "getConfig" preferences, then open the returned URL or fall
 * back to a local rule. OkHttp callbacks run on a background thread and share the encodedUrl,
 * pidParam and loadingDialog fields with the rest of the class.
 */
package com.xk.span.zutuan.util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.model.Banner;
import com.xk.span.zutuan.model.BannerPlan;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.JumpPlan;
import com.xk.span.zutuan.model.JumpTdj;
import com.xk.span.zutuan.model.JumpUrl;
import com.xk.span.zutuan.model.JumpWuQuan;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TbSearchPlan;
import com.xk.span.zutuan.model.TkSearchData;
import com.xk.span.zutuan.request.DeviceInfoFactory;
import com.xk.span.zutuan.ui.activity.AppSearchDetailActivity;
import com.xk.span.zutuan.ui.activity.GoodsDetailActivity;
import com.xk.span.zutuan.ui.activity.LingQuanActivity;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.TbSearchDetailActivity;
import com.xk.span.zutuan.ui.activity.ThemeActivity;
import com.xk.span.zutuan.ui.activity.ThemeOrderActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

/**
 * Methods that launch activities through the context field need the Context constructor. Links use
 * the AppConfig built at construction, except where a method builds its own AppConfig.
 */
public class JumpHelper {
    public Context context;
    //loading动画控件
    public LoadingDialog loadingDialog;
    /**
     * Set by openEdetailUrl and openGoodsEdetail to the pid plus its src suffix, then sent as the
     * "Pid" extra. For example, pid "p" with type 3 gives "p&src=ztt_ztt", and any other type
     * gives "p&src=ztt_ztt&dx=1".
     */
    public String pidParam;
    /**
     * Holds the last URL-encoded link. Every encoding path overwrites it just before appending it
     * to taobaoNavUrl, so its value only matters within that step.
     */
    public String encodedUrl;
    /**
     * Deep-link prefix for the Taobao app. A full link is appended URL-encoded as the h5Url value
     * so that its own ? and & do not become parameters of this outer URL. For example, "a?b=1&c=2"
     * is appended as "a%3Fb%3D1%26c%3D2".
     */
    private String taobaoNavUrl ="taobao://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&bootImage=0&h5Url=";
    /**
     * Holds the builder of the most recent item-plan request; requestItemPlan and
     * requestItemPlanModel replace it on every call.
     */
    public JumpPlan.JumpPlanParams.Builder planParamsBuilder;

    /**
     * Handler() binds to the Looper of the thread that constructs JumpHelper. The instance must
     * therefore be created on the main thread so that the loadingDialog.dismiss posts from network
     * callbacks run there. Constructing it on a thread without a Looper throws.
     */
    public Handler handler=new Handler();
    public AppConfig config;
    /**
     * Assigned only in requestItemUrl, and only when config.tkConfig is non-null; otherwise it
     * stays null.
     */
    public JumpUrl.TKInfo.Builder tkInfoBuilder;
    /**
     * The context is used to launch activities, to read preferences and to check installed
     * packages, and it also feeds the AppConfig built here.
     */
    public JumpHelper(Context context) {
        this.context = context;
        config=new AppConfig(context);
    }
    /**
     * Leaves context and config null. Of the public methods, only jumpToBanner and replacePid work
     * without them, because banner paths use the Context passed in and build their own AppConfig.
     */
    public JumpHelper(){}


    //    阿里平台跳转
    public void showAlibcPage(Activity activity,String url){
        // TextUtils.isEmpty treats null as empty, so a null or empty url opens nothing.
        if(!TextUtils.isEmpty(url)){
            AlibcPage alibcPage = new AlibcPage(url);
            AlibcShowParams showParams =new AlibcShowParams(OpenType.Native,false) ;

            AlibcTrade.show(activity, alibcPage, showParams,null,null, new AlibcTradeCallback() {
                                @Override
                                public void onTradeSuccess(TradeResult tradeResult) {

                                }

                                @Override
                                public void onFailure(int i, String s) {

                                }
                            }
            );
        }
    }


    //跳转到商品详情
    private void openGoodsDetail(ShopInfor.ItemModel goods) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole model goes in as the Serializable "item" extra, so its class must stay
        // Serializable for the Bundle to accept it.
        bundle.putSerializable("item", goods);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //跳转到AppSearchDetail
    private void openAppSearchDetail(GoodsSearchData.ResultBean.ItemsBean goods) {
        Intent intent = new Intent(context, AppSearchDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", goods);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //跳转到tbSearchDetail
    private void openTbSearchDetail(TbGoodsSearchData.ResultsBean goods) {
        Intent intent = new Intent(context, TbSearchDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", goods);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //某模式打开商品搜索的规则
    public void jumpToGoodsSearch(Activity activity,GoodsSearchData.ResultBean.ItemsBean goods){
        // Precedence: directOpen 1 wins and shows the in-app search detail. Otherwise openMode 0
        // opens the locally built edetail coupon link, and any other openMode asks the item-plan
        // endpoint first, which itself falls back to that same edetail link.
        if (config.directOpen==1){
            openAppSearchDetail(goods);
        }else {
            if (config.openMode==0){
                openGoodsEdetail(activity,goods);
            }else {
                requestItemPlan(activity,goods);
            }
        }
    }
    //某模式打开商品搜索的规则
    public void jumpToTkSearch(Activity activity,TkSearchData.ResultsBean goods){
        // openMode 1 asks the search-plan endpoint with an empty openUrl, so a non-plan result
        // ends in openCouponByItemId. Any other mode goes to openCouponByItemId directly.
        // directOpen is not consulted here.
        if (config.openMode==1){
            requestSearchPlan(activity, goods.getNum_iid(), goods.getSeller_id(),"");
        }else {
            openCouponByItemId(goods.getNum_iid());
        }
    }



    /**
     * 某模式打开商品搜索的规则
     */
    public void jumpToTbSearch(final Activity activity, final TbGoodsSearchData.ResultsBean goods, int openMode){
        // Unlike jumpToGoodsSearch, the mode comes from the openMode argument, while directOpen
        // still comes from config. In mode 1 the coupon click URL is passed as openUrl so that
        // requestSearchPlan can open it when the server returns no plan.
        if (config.directOpen==1){
            openTbSearchDetail(goods);
        }else {
            if (openMode==1){
                requestSearchPlan(activity, goods.getNum_iid(), goods.getSeller_id(),goods.getCoupon_click_url());
            }else {
                openTaobaoUrl(activity,goods.getCoupon_click_url());
            }
        }
    }

    /*
    * 打开其他平台转链url规则
    *
    *
    * */
    public void openTaobaoUrl(Activity activity,String url){
        // Three outcomes. With the Taobao app installed, alibcOpen 1 shows the Baichuan page and
        // any other value converts the link with TaobaoUrlConverter and fires ACTION_VIEW. Without
        // the app, the raw url goes to LingQuanActivity as twoTickUrl.
        if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
            if (config.alibcOpen==1){
                showAlibcPage(activity,url);
            }else {
                TaobaoUrlConverter converter = new TaobaoUrlConverter();
                String converted = converter.convert(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(converted));
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, LingQuanActivity.class);
            intent.putExtra("twoTickUrl", url);
            context.startActivity(intent);
        }
    }

    /*
    * 根据ItemId获取领券链接
    * */
    public void openCouponByItemId(long num_iid) {
        AppConfig config=new AppConfig(context);
        // The coupon lookup is keyed by item id and pid. For example, item 123 with pid "p" gives
        // the query itemId=123&pid=p&src=ztt_ztt, with no dx suffix.
        String couponUrl="https://uland.taobao.com/cp/coupon?itemId="+num_iid+"&pid="+config.pid+"&src=ztt_ztt";
        // The request is asynchronous. Nothing is opened until onResponse, and a transport failure
        // opens nothing.
        new OkHttpClient().newCall(new Request.Builder().get().url(couponUrl).build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                JumpWuQuan jumpWuQuan = new Gson().fromJson(jsonData, JumpWuQuan.class);
                // The click URL is read from result.item.clickUrl of the JSON; a null value skips
                // every launch.
                String clickUrl = jumpWuQuan.getResult().getItem().getClickUrl();
                if (clickUrl != null) {
                    try {
                        // The link must be encoded before it is appended to taobaoNavUrl. Java
                        // always supports UTF-8, so the catch is not expected to run.
                        encodedUrl = URLEncoder.encode(clickUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String navUrl = taobaoNavUrl + encodedUrl;
                    // Here the missing-app case is detected by startActivity throwing when nothing
                    // handles the deep link, rather than by the PackageUtils check used elsewhere.
                    // The fallback hands the unencoded click URL to LingQuanActivity tagged WQ.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(context, LingQuanActivity.class);
                        intent.putExtra("clickUrl", clickUrl);
                        intent.putExtra("TAG", "WQ");
                        context.startActivity(intent);
                    }
                }
            }
        });
    }



    /*
    * 直接打开商品详情且需要提示语句打开
    *
    * */
    public void jumpWithConfirm(final Activity activity, boolean showConfirm, final ShopInfor.ItemModel model) {
        // When showConfirm is false, the jump happens at once. When it is true, a custom dialog
        // appears and the jump runs only after the text_queDing view is tapped, so closing the
        // dialog any other way cancels the jump.
        if (showConfirm) {
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .create();
            // show() runs before setContentView so the custom layout replaces the content that
            // AlertDialog installs when it is first shown.
            dialog.show();
            Window window = dialog.getWindow();

            window.setContentView(R.layout.dialog_chae);
            TextView queDing=(TextView) window.findViewById(R.id.text_queDing);
            queDing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed first; jumpToItem then applies the normal directOpen
                    // and openMode rules.
                    dialog.dismiss();
                    jumpToItem(activity, model);
                }
            });
        } else {
            jumpToItem(activity, model);
        }
    }

    /*
    * 直接打开商品详情
    *
    * */
    public void jumpToItem(Activity activity,ShopInfor.ItemModel model){
        // Same precedence as jumpToGoodsSearch, but for ShopInfor items: directOpen 1 shows
        // GoodsDetailActivity and openMode 0 goes straight to jumpByType. Any other mode runs the
        // item-plan request, which falls back to jumpByType.
        if (config.directOpen==1){
            openGoodsDetail(model);
        }else {
            if (config.openMode==0){
            jumpByType(activity, model);
            }else {
                requestItemPlanModel(activity,model);
            }
        }
    }


   /*
   * 根据不同的平台跳转规则控制类型跳转
   *
   * */
    public void jumpByType(Activity activity,ShopInfor.ItemModel model) {
        // The model's jump type picks the link rule: 0 is the edetail coupon link, 1 the
        // pid-substituted tg URL, and 2 the coupon lookup with a display-API fallback. Type 5 and
        // any unlisted value both send the itemurl server request.
        switch (model.getJumpType()) {
            case 0:
                openEdetailUrl(activity,model);
                break;
            case 1:
                openTgUrl(activity,model);
                break;
            case 2:
                openRateCoupon(activity,model);
                break;
            case 3:
                jumpType3();
                break;
            case 4:
                jumpType4();
                break;
            case 5:
                requestItemUrl(activity,model);
                break;
            case 6:
                jumpType6();
                break;
            default:
                requestItemUrl(activity,model);
                break;
        }
    }

    /*
     * banner跳转限制
     *
     * */
    public  void  jumpToBanner(Context mContext,int openMode ,Banner.BannerItem banneritem){
         Log.d("tag_banner","跳转类型"+banneritem.getJumpType());
        // Banner jump types: type 1 uses the banner plan in mode 1, otherwise it opens the tg URL
        // with the configured pid. Type 2 looks up a coupon by banner id, and type 4 acts only in
        // mode 1. Types 5, 6 and 7 open the theme, theme-order and PdLive screens with the
        // banner's outId, and unlisted types do nothing.
        switch (banneritem.getJumpType()){
            case 1:
                if (openMode==1){
                    requestBannerPlan(mContext,banneritem,1);
                }else {
                    // A new AppConfig built from mContext supplies the pid, so this path does not
                    // touch the config field.
                    AppConfig appConfig=new AppConfig(mContext);
                    openUrlWithPid(mContext, banneritem.getTgUrl(),appConfig.pid);
                }
                break;
            case 2:
                // The banner id is used as the item id of the coupon lookup, and openMode selects
                // the dx suffix inside openCouponByBannerId.
                openCouponByBannerId(mContext,openMode,banneritem.getId());
                break;
            case 3:
                jumpType4();
                break;
            case 4:
                if (openMode==1) {
                    requestBannerPlan(mContext, banneritem,1);
                }
                break;
            case 5:
                Intent intent=new Intent(mContext, ThemeActivity.class);
                intent.putExtra("outId",banneritem.getOutId());
                mContext.startActivity(intent);
                break;
            case 6:
                Intent themeOrderIntent=new Intent(mContext, ThemeOrderActivity.class);
                themeOrderIntent.putExtra("outId",banneritem.getOutId());
                mContext.startActivity(themeOrderIntent);
                break;
            case 7:
                Intent pdLiveIntent=new Intent(mContext, PdLiveActivity.class);
                pdLiveIntent.putExtra("outId",banneritem.getOutId());
                mContext.startActivity(pdLiveIntent);
                break;
        }
    }

    private void openCouponByBannerId(Context context,int openMode,int id){
        String couponUrl;
        // openMode 3 builds the link without "&dx=1", and every other mode appends it. For
        // example, id 7, pid "p" and mode 1 give itemId=7&pid=p&src=ztt_ztt&dx=1.
        if (openMode==3){
            couponUrl="https://uland.taobao.com/cp/coupon?itemId="+id+"&pid="+new AppConfig(context).pid+"&src=ztt_ztt";
        }else {
            couponUrl="https://uland.taobao.com/cp/coupon?itemId="+id+"&pid="+new AppConfig(context).pid+"&src=ztt_ztt&dx=1";
        }
        // Handles the response the same way as openCouponByItemId, but launches activities with
        // the Context passed in rather than the field.
        new OkHttpClient().newCall(new Request.Builder().get().url(couponUrl).build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                JumpWuQuan jumpWuQuan = new Gson().fromJson(jsonData, JumpWuQuan.class);
                String clickUrl = jumpWuQuan.getResult().getItem().getClickUrl();
                if (clickUrl != null) {
                    try {
                        encodedUrl = URLEncoder.encode(clickUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String navUrl = taobaoNavUrl + encodedUrl;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(context, LingQuanActivity.class);
                        intent.putExtra("clickUrl", clickUrl);
                        intent.putExtra("TAG", "WQ");
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    private void jumpType6() {

    }

    private void jumpType4() {

    }


    private void jumpType3() {

    }

    // 请求领券链接打开,请求失败时改走openTdjItem
    private void openRateCoupon(final Activity activity, final ShopInfor.ItemModel model){
        String couponUrl;
        // Rate type 3 omits the dx suffix and any other rate type adds it. The item id comes from
        // the model and the pid from the config field.
        if (model.getRateType()==3){
            couponUrl="https://uland.taobao.com/cp/coupon?itemId="+model.getItemId()+"&pid="+ config.pid+"&src=ztt_ztt";
        }else {
            couponUrl="https://uland.taobao.com/cp/coupon?itemId="+model.getItemId()+"&pid="+ config.pid+"&src=ztt_ztt&dx=1";
        }
        new OkHttpClient().newCall(new Request.Builder().get().url(couponUrl).build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Only a transport failure reaches openTdjItem; a response whose click URL is null
                // opens nothing.
                openTdjItem(activity,model);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                JumpWuQuan jumpWuQuan = new Gson().fromJson(jsonData, JumpWuQuan.class);
                String clickUrl = jumpWuQuan.getResult().getItem().getClickUrl();
                if (clickUrl != null) {
                    // Unlike openCouponByItemId, this path checks for the Taobao app up front, and
                    // alibcOpen 1 hands the click URL to the Baichuan page instead of the deep
                    // link.
                    if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
                        if (config.alibcOpen==1){
                            showAlibcPage(activity,clickUrl);
                        }else {
                            try {
                                encodedUrl = URLEncoder.encode(clickUrl, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String navUrl = taobaoNavUrl + encodedUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, LingQuanActivity.class);
                        intent.putExtra("clickUrl", clickUrl);
                        intent.putExtra("TAG", "WQ");
                        context.startActivity(intent);
                    }
                }
            }
        });
    }


    // 通过display接口取得商品点击链接打开
    private void openTdjItem(final Activity activity, ShopInfor.ItemModel model) {
        // pgid is a random UUID with its four hyphens removed, leaving 32 hex characters that
        // differ on every request.
        String pgid= UUID.randomUUID().toString().replace("-","");
        // The query uses the config's androidPid and webUrl. The item id follows ct=itemid
        // directly, so item 55 gives ct=itemid55.
        String  tdjUrl="http://g.click.taobao.com/display?pid="+config.androidPid+"&pgid="+pgid+"&rf="+config.webUrl+"&ct=itemid"+model.getItemId()+"&wt=0";
        new OkHttpClient().newCall(new Request.Builder().get().url(tdjUrl).build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                // 去掉返回内容外层的回调包装
                String json=jsonData.substring(10,jsonData.lastIndexOf(")"));

                // Parsing uses the text from index 10 up to, but not including, the last ')'. A
                // body with no ')' makes lastIndexOf return -1, and substring then throws.
                JumpTdj jumpTdj = new Gson().fromJson(json, JumpTdj.class);
                // Only the first item's ds_item_click is used, so the items list must hold at
                // least one entry.
                String itemClickUrl = jumpTdj.getData().getItems().get(0).getDs_item_click();

                if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
                    if (config.alibcOpen==1){
                        showAlibcPage(activity,itemClickUrl);
                    }else {
                        try {
                            encodedUrl = URLEncoder.encode(itemClickUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String navUrl = taobaoNavUrl + encodedUrl;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                        context.startActivity(intent);
                    }
                } else {
                    // Without the Taobao app, the click URL goes to LingQuanActivity under the
                    // ds_item_click key with tag TDJ, distinct from the WQ and URL_TB launches.
                    Intent intent = new Intent(context, LingQuanActivity.class);
                    intent.putExtra("ds_item_click", itemClickUrl);
                    intent.putExtra("TAG", "TDJ");
                    context.startActivity(intent);
                }

            }
        });
    }


    /**
     * 替换pid
     */
    public String replacePid(String url, String pid)
    {
        // Replaces every "{pid}" placeholder: "x?pid={pid}" with pid "p1" gives "x?pid=p1". A url
        // without the placeholder comes back unchanged, and a null url or pid throws
        // NullPointerException.
        return url.replace("{pid}", pid);
    }

    /*
     * 替换Pid转链,转链失败,拉起领券
     *
     * */
    private void openUrlWithPid(Context context,String tgUrlWithPId,String pid){
        String twoTickUrl = replacePid(tgUrlWithPId, pid);
        TaobaoUrlConverter converter = new TaobaoUrlConverter();
        String converted = converter.convert(twoTickUrl);
        // The pid-substituted link is converted for the Taobao app. If startActivity throws, for
        // example because nothing handles the converted URI, the unconverted link goes to
        // LingQuanActivity instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(converted)));
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(context, LingQuanActivity.class);
            intent.putExtra("twoTickUrl", twoTickUrl);
            context.startActivity(intent);
        }
    }

    // 直接打转链url
    private void openTgUrl(Activity activity, ShopInfor.ItemModel model) {
        // Inserts config.pid wherever {pid} appears in the model's tg URL before any launch is
        // attempted.
        String twoTickUrl = replacePid(model.getTgUrl(), config.pid);
        if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
            if (config.alibcOpen==1){
                showAlibcPage(activity,twoTickUrl);
            }else {
                try {
                    encodedUrl = URLEncoder.encode(twoTickUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String navUrl = taobaoNavUrl + encodedUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                context.startActivity(intent);
            }
        } else {
            // Without the app, LingQuanActivity receives the coupon activity id, the item id as a
            // string and the bare pid, tagged URL_TB, rather than the tg URL itself.
            Intent intent = new Intent(context, LingQuanActivity.class);
            intent.putExtra("ActivityId", model.getQuanActivityId());
            intent.putExtra("Nid", "" + model.getItemId());
            intent.putExtra("Pid", config.pid);
            intent.putExtra("TAG", "URL_TB");
            context.startActivity(intent);
        }
    }

    //直接打开edetail链接
    private void openEdetailUrl(Activity activity,ShopInfor.ItemModel model) {
        String edetailUrl;
        // Rate type 3 drops "&dx=1" from both the link and pidParam, so the LingQuanActivity
        // fallback carries the same suffix as the link. For example, pid "p" with rate type 1
        // gives pidParam "p&src=ztt_ztt&dx=1".
        if (model.getRateType() == 3) {
            edetailUrl = "http://uland.taobao.com/coupon/edetail?activityId=" + model.getQuanActivityId() + "&itemId=" + model.getItemId() + "&pid="+config.pid+"&src=ztt_ztt";
            pidParam =config.pid+"&src=ztt_ztt";
        } else {
            edetailUrl = "http://uland.taobao.com/coupon/edetail?activityId=" + model.getQuanActivityId() + "&itemId=" + model.getItemId() + "&pid=" + config.pid+"&src=ztt_ztt&dx=1";
            pidParam =config.pid+"&src=ztt_ztt&dx=1";
        }

        if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
            if (config.alibcOpen==1){
                showAlibcPage(activity,edetailUrl);
            }else {
                try {
                    encodedUrl = URLEncoder.encode(edetailUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String navUrl = taobaoNavUrl + encodedUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, LingQuanActivity.class);
            intent.putExtra("ActivityId", model.getQuanActivityId());
            intent.putExtra("Nid", "" + model.getItemId());
            intent.putExtra("Pid", pidParam);
            intent.putExtra("TAG", "URL_TB");
            context.startActivity(intent);
        }
    }

    /**
     * 请求商品计划,跳转淘宝
     * 搜索
     * */
    public void requestSearchPlan(final Activity activity, final long id,final long sellerId, final String openUrl) {
        // The TKInfo mirrors the stored credentials in config, and iosPid is always sent empty.
        TbSearchPlan.TKInfo.Builder tkInfoBuilder = TbSearchPlan.TKInfo.newBuilder()
                .setWebUrl(config.webUrl)
                .setAndroidPid(config.androidPid)
                .setIosPid("")
                .setNick(config.nick)
                .setAccessToken(config.accessToken)
                .setAccessTokenTime(config.accessTokenTime)
                .setRefreshTokenTime(config.refreshTokenTime);

        // The search-plan parameters carry the item and seller ids, the config's pid, tkId and
        // apiType, and device info from DeviceInfoFactory.
        TbSearchPlan.SearchPlanParams searchPlanParams= TbSearchPlan.SearchPlanParams.newBuilder().
                setItemId(id).setPid(config.pid).setTkId(config.tkId).setApiType(config.apiType).setD(new DeviceInfoFactory().buildTbSearchPlanDeviceInfo(context)).setTkInfo(tkInfoBuilder).setSellerId(sellerId).build();

        ByteArrayOutputStream os=new ByteArrayOutputStream();

        // writeTo into a ByteArrayOutputStream does no real I/O, so the catch is not expected to
        // run and data holds the full encoded message.
        try {
            searchPlanParams.writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data=os.toByteArray();

        // The map carries the endpoint under "url", a fixed etag of "1" and the openid, and goes
        // to HttpHelper.post together with the protobuf bytes.
        HashMap<String,String > map= new HashMap<>();
        map.put("url","https://app.backend.example/api/searchplan");

        map.put("etag","1");
        // The openid comes from the "loginTb" preferences; a missing value is sent as "1".
        String openId=new PrefsHelper(context,"loginTb" ).getString("openid");
        if (openId==null){
            openId="1";
        }
        map.put("openid",openId);
        HttpHelper.post(data, map, new ApiCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);

                // The body is parsed as a SearchPlanData protobuf. getTkInfo returns a default
                // message when the field is absent, so only hasTkInfo decides whether anything is
                // stored.
                TbSearchPlan.SearchPlanData searchPlanData=TbSearchPlan.SearchPlanData.parseFrom(response.body().byteStream());
                TbSearchPlan.TKInfo tkInfo=searchPlanData.getTkInfo();
                if (searchPlanData.hasTkInfo()){
                    // Returned credentials overwrite the "getConfig" preferences. The android pid
                    // is saved under tkPid and the refresh token time under accessRefresh.
                    PrefsHelper prefsHelper=new PrefsHelper(context,"getConfig");
                    prefsHelper.putString("webUrl",tkInfo.getWebUrl());
                    prefsHelper.putString("tkPid",tkInfo.getAndroidPid());
                    prefsHelper.putString("nick",tkInfo.getNick());
                    prefsHelper.putString("accessToken",tkInfo.getAccessToken());
                    prefsHelper.putLong("accessTokenTime",tkInfo.getAccessTokenTime());
                    prefsHelper.putLong("accessRefresh",tkInfo.getRefreshTokenTime());
                }
                // Result type 1 with a non-empty coupon remark opens the plan's tg URL, and type 1
                // without a remark goes to the coupon lookup by item id. Any other type opens
                // openUrl if it is non-empty, else the same lookup. openUrl must not be null
                // because equals is called on it.
                if (searchPlanData.getResultType() == 1) {
                    String twoTickUrl = searchPlanData.getTgUrl();
                    String quanRemark = searchPlanData.getQuanRemark();
                    if (quanRemark!=null && !quanRemark.equals("")) {
                        if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
                            if (config.alibcOpen==1){
                                showAlibcPage(activity,twoTickUrl);
                            }else {
                                TaobaoUrlConverter converter = new TaobaoUrlConverter();
                                String converted = converter.convert(twoTickUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(converted));
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, LingQuanActivity.class);
                            intent.putExtra("twoTickUrl", twoTickUrl);
                            context.startActivity(intent);
                        }
                        return;
                    }
                    //直接拉淘宝
                    openCouponByItemId(id);
                    return;
                }else {
                    if (!openUrl.equals("")){
                        openTaobaoUrl(activity,openUrl);
                    }else {
                        openCouponByItemId(id);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);


            }
        });

    }

    /*
    * 请求banner接口,跳转到淘宝或者其他
    *
    * */

    private void requestBannerPlan(final Context mContext, final Banner.BannerItem bannerItem, final int openMode) {
        // Builds a local AppConfig from mContext, so banner requests do not depend on the context
        // or config fields. The callback later reads the pid from this local copy.
        AppConfig config=new AppConfig(mContext);
        BannerPlan.TkInfo.Builder tkInfoBuilder = BannerPlan.TkInfo.newBuilder()
                .setWebUrl(config.webUrl)
                .setAndroidPid(config.androidPid)
                .setIosPid("")
                .setNick(config.nick)
                .setAccessToken(config.accessToken)
                .setAccessTokenTime(config.accessTokenTime)
                .setRefreshTokenTime(config.refreshTokenTime);
        // Only the banner id identifies the target; pid, tkId, apiType, device info and TkInfo are
        // the same fields the other plan requests send.
        BannerPlan.BannerParams bannerParams = BannerPlan.BannerParams
                .newBuilder()
                .setBannerId(bannerItem.getId())
                .setPid(config.pid)
                .setTkId(config.tkId)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildBannerPlanDeviceInfo(mContext))
                .setTkInfo(tkInfoBuilder)
                .build();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            bannerParams.writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = os.toByteArray();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("url", "https://app.backend.example/api/bannerplan");
        paramsMap.put("etag", "1");
        // The openid is read from the "login" preferences here rather than the "loginTb" file that
        // requestSearchPlan uses; a missing value becomes "1".
        String openId = new PrefsHelper(mContext,"login" ).getString("openid");
        if (openId == null) {
            openId = "1";
        }
        paramsMap.put("openid", openId);
        HttpHelper.post(data, paramsMap, new ApiCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Banner data is parsed from the full byte array, and any TkInfo is then stored
                // the same way as in the other plan responses.
                BannerPlan.BannerData bannerData = BannerPlan.BannerData.parseFrom(response.body().bytes());
                BannerPlan.TkInfo tkInfo=bannerData.getTkInfo();
                if (bannerData.hasTkInfo()){
                    PrefsHelper prefsHelper=new  PrefsHelper(mContext,"getConfig");
                    prefsHelper.putString("webUrl",tkInfo.getWebUrl());
                    prefsHelper.putString("tkPid",tkInfo.getAndroidPid());
                    prefsHelper.putString("nick",tkInfo.getNick());
                    prefsHelper.putString("accessToken",tkInfo.getAccessToken());
                    prefsHelper.putLong("accessTokenTime",tkInfo.getAccessTokenTime());
                    prefsHelper.putLong("accessRefresh",tkInfo.getRefreshTokenTime());
                }
                // Result type 1 always takes the converted deep-link route, with no installed-app
                // or alibcOpen check. If startActivity throws, the unconverted tg URL goes to
                // LingQuanActivity.
                if (bannerData.getResultType() == 1) {
                    String twoTickUrl = bannerData.getTgUrl();
                    TaobaoUrlConverter converter = new TaobaoUrlConverter();
                    String converted = converter.convert(twoTickUrl);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(converted));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(mContext, LingQuanActivity.class);
                        intent.putExtra("twoTickUrl", twoTickUrl);
                        mContext.startActivity(intent);
                    }
                }else {
                    // Otherwise the banner's own tg URL is opened with the local pid, but only
                    // when openMode is 1, which is the value jumpToBanner passes.
                    if (openMode==1){
                        openUrlWithPid(mContext,bannerItem.getTgUrl(),config.pid);
                    }
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    // 请求商品计划
    public void requestItemPlan(final Activity activity,final GoodsSearchData.ResultBean.ItemsBean goods) {
        // The loading dialog is shown before the request and kept in the field so that both
        // callbacks can dismiss it.
        loadingDialog= new LoadingDialog(context, "正在加载中...");
        loadingDialog.show();
        JumpPlan.TKInfo.Builder tkInfoBuilder = JumpPlan.TKInfo.newBuilder()
                .setWebUrl(config.webUrl)
                .setAndroidPid(config.androidPid)
                .setIosPid("")
                .setNick(config.nick)
                .setAccessToken(config.accessToken)
                .setAccessTokenTime(config.accessTokenTime)
                .setRefreshTokenTime(config.refreshTokenTime);
        // Search results supply nid, activity id, isTmall, item type as jumpType, usernumberid as
        // seller id and extid. rateType is fixed at 0 and outId at 1.
        planParamsBuilder = JumpPlan.JumpPlanParams
                .newBuilder()
                .setItemId(goods.getNid())
                .setActivityId(goods.getActivityId())
                .setPid(config.pid)
                .setIsTmall(goods.getIsTmall())
                .setRateType(0)
                .setTkId(config.tkId)
                .setOutId(1)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildJumpPlanDeviceInfo(context))
                .setTkInfo(tkInfoBuilder)
                .setJumpType(goods.getItemType())
                .setSellerId(goods.getUsernumberid())
                .setExtId(goods.getExtid());
        JumpPlan.JumpPlanParams jumpPlanParams =planParamsBuilder.build();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            jumpPlanParams.writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = os.toByteArray();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("url", "https://app.backend.example/api/itemplan");
        paramsMap.put("etag", "1");
        // The openid is read from the "loginTb" preferences, defaulting to "1".
        String openId = new PrefsHelper(context,"loginTb" ).getString("openid");
        if (openId == null) {
            openId = "1";
        }
        paramsMap.put("openid", openId);
        HttpHelper.post(data, paramsMap, new ApiCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                JumpPlan.JumpPlanData jumpPlanData = JumpPlan.JumpPlanData.parseFrom(response.body().byteStream());
                JumpPlan.TKInfo tkInfo=jumpPlanData.getTkInfo();
                if (jumpPlanData.hasTkInfo()){
                    PrefsHelper prefsHelper=new  PrefsHelper(context,"getConfig");
                    prefsHelper.putString("webUrl",tkInfo.getWebUrl());
                    prefsHelper.putString("tkPid",tkInfo.getAndroidPid());
                    prefsHelper.putString("nick",tkInfo.getNick());
                    prefsHelper.putString("accessToken",tkInfo.getAccessToken());
                    prefsHelper.putLong("accessTokenTime",tkInfo.getAccessTokenTime());
                    prefsHelper.putLong("accessRefresh",tkInfo.getRefreshTokenTime());
                }
                // Type 1 opens the plan's tg URL through Baichuan or the converted deep link, or
                // through LingQuanActivity without the app. Any other type falls back to the
                // locally built edetail link.
                if (jumpPlanData.getResultType() == 1) {
                    String twoTickUrl = jumpPlanData.getTgUrl();
                    if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
                        if (config.alibcOpen==1){
                            showAlibcPage(activity,twoTickUrl);
                        }else {
                            TaobaoUrlConverter converter = new TaobaoUrlConverter();
                            String converted = converter.convert(twoTickUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(converted));
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, LingQuanActivity.class);
                        intent.putExtra("twoTickUrl", twoTickUrl);
                        context.startActivity(intent);
                    }
                }else {
                    openGoodsEdetail(activity,goods);
                }
                // Dismissal is posted to handler because this OkHttp callback runs off the main
                // thread; it happens after the launch has been started.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only hides the loading dialog; no fallback jump is made.
                super.onFailure(call, e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 请求商品计划
     */
    public void requestItemPlanModel(final Activity activity, final ShopInfor.ItemModel itemModel) {
        loadingDialog= new LoadingDialog(context, "正在加载中...");
        loadingDialog.show();
        JumpPlan.TKInfo.Builder tkInfoBuilder = JumpPlan.TKInfo.newBuilder()
                .setWebUrl(config.webUrl)
                .setAndroidPid(config.androidPid)
                .setIosPid("")
                .setNick(config.nick)
                .setAccessToken(config.accessToken)
                .setAccessTokenTime(config.accessTokenTime)
                .setRefreshTokenTime(config.refreshTokenTime);
        // Same request as requestItemPlan, but it sends the model's own rate type and jump type,
        // seller id and ext id.
        planParamsBuilder = JumpPlan.JumpPlanParams
                .newBuilder()
                .setItemId(itemModel.getItemId())
                .setActivityId(itemModel.getQuanActivityId())
                .setPid(config.pid)
                .setIsTmall(itemModel.getIsTmall())
                .setRateType(itemModel.getRateType())
                .setTkId(config.tkId)
                .setOutId(1)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildJumpPlanDeviceInfo(context))
                .setTkInfo(tkInfoBuilder)
                .setJumpType(itemModel.getJumpType())
                .setSellerId(itemModel.getSellerId())
                .setExtId(itemModel.getExtId());
        JumpPlan.JumpPlanParams jumpPlanParams =planParamsBuilder.build();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            jumpPlanParams.writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = os.toByteArray();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("url", "https://app.backend.example/api/itemplan");
        paramsMap.put("etag", "1");
        // The openid is read from the "login" preferences, defaulting to "1".
        String openId = new PrefsHelper(context,"login" ).getString("openid");
        if (openId == null) {
            openId = "1";
        }
        paramsMap.put("openid", openId);
        HttpHelper.post(data, paramsMap, new ApiCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                JumpPlan.JumpPlanData jumpPlanData = JumpPlan.JumpPlanData.parseFrom(response.body().byteStream());
                JumpPlan.TKInfo tkInfo=jumpPlanData.getTkInfo();
                if (jumpPlanData.hasTkInfo()){
                    PrefsHelper prefsHelper=new  PrefsHelper(context,"getConfig");
                    prefsHelper.putString("webUrl",tkInfo.getWebUrl());
                    prefsHelper.putString("tkPid",tkInfo.getAndroidPid());
                    prefsHelper.putString("nick",tkInfo.getNick());
                    prefsHelper.putString("accessToken",tkInfo.getAccessToken());
                    prefsHelper.putLong("accessTokenTime",tkInfo.getAccessTokenTime());
                    prefsHelper.putLong("accessRefresh",tkInfo.getRefreshTokenTime());
                }
                if (jumpPlanData.getResultType() == 1) {
                    String twoTickUrl = jumpPlanData.getTgUrl();
                    if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
                        if (config.alibcOpen==1){
                            showAlibcPage(activity,twoTickUrl);
                        }else {
                            TaobaoUrlConverter converter = new TaobaoUrlConverter();
                            String converted = converter.convert(twoTickUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(converted));
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, LingQuanActivity.class);
                        intent.putExtra("twoTickUrl", twoTickUrl);
                        context.startActivity(intent);
                    }
                }else {
                    // The fallback is jumpByType, which for jump type 5 or an unlisted type sends
                    // a further itemurl request.
                    jumpByType(activity,itemModel);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /*
    *
    * 打开edetail领券链接规则
    *
    * */
    public void openGoodsEdetail(Activity activity,GoodsSearchData.ResultBean.ItemsBean goods) {
        String edetailUrl;
        // Item type 3 omits "&dx=1" from both the link and pidParam, following the same rule
        // openEdetailUrl applies to rate type. For example, pid "p" with item type 3 gives
        // pidParam "p&src=ztt_ztt".
        if (goods.getItemType() == 3) {
            edetailUrl = "http://uland.taobao.com/coupon/edetail?activityId=" + goods.getActivityId() + "&itemId=" + goods.getNid() + "&pid="+config.pid+"&src=ztt_ztt";
            pidParam =config.pid+"&src=ztt_ztt";
        } else {
            edetailUrl = "http://uland.taobao.com/coupon/edetail?activityId=" + goods.getActivityId() + "&itemId=" + goods.getNid() + "&pid=" + config.pid+"&src=ztt_ztt&dx=1";
            pidParam =config.pid+"&src=ztt_ztt&dx=1";
        }

        // The launch follows the same installed-app and alibcOpen choice as openEdetailUrl, with
        // the activity id and nid taken from the search result.
        if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
            if (config.alibcOpen==1){
                showAlibcPage(activity,edetailUrl);
            }else {
                try {
                    encodedUrl = URLEncoder.encode(edetailUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String navUrl = taobaoNavUrl + encodedUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                context.startActivity(intent);
            }


        } else {
            Intent intent = new Intent(context, LingQuanActivity.class);
            intent.putExtra("ActivityId", goods.getActivityId());
            intent.putExtra("Nid", "" + goods.getNid());
            intent.putExtra("Pid", pidParam);
            intent.putExtra("TAG", "URL_TB");
            context.startActivity(intent);
        }
    }

    /*
    *
    * 请求itemurl接口取得转链url并打开
    *
    * */
    public void requestItemUrl(final Activity activity,final ShopInfor.ItemModel itemModel) {

        JumpUrl.JumpUrlParams.Builder urlParamsBuilder;
        // TKInfo is attached only when config.tkConfig is non-null, and the builder is also kept
        // in the tkInfoBuilder field; otherwise the parameters carry no credentials.
        if (config.tkConfig!=null){
            tkInfoBuilder = JumpUrl.TKInfo.newBuilder()
                    .setWebUrl(config.webUrl)
                    .setAndroidPid(config.androidPid)
                    .setIosPid("")
                    .setNick(config.nick)
                    .setAccessToken(config.accessToken)
                    .setAccessTokenTime(config.accessTokenTime)
                    .setRefreshTokenTime(config.refreshTokenTime);
            urlParamsBuilder = JumpUrl.JumpUrlParams
                    .newBuilder()
                    .setItemId(itemModel.getItemId())
                    .setActivityId(itemModel.getQuanActivityId())
                    .setPid(config.pid)
                    .setIsTmall(itemModel.getIsTmall())
                    .setRateType(itemModel.getRateType())
                    .setTkId(config.tkId)
                    .setOutId(1)
                    .setApiType(config.apiType)
                    .setD(new DeviceInfoFactory().buildJumpUrlDeviceInfo(context))
                    .setTkInfo(tkInfoBuilder);
        }else {
            urlParamsBuilder = JumpUrl.JumpUrlParams
                    .newBuilder()
                    .setItemId(itemModel.getItemId())
                    .setActivityId(itemModel.getQuanActivityId())
                    .setPid(config.pid)
                    .setIsTmall(itemModel.getIsTmall())
                    .setRateType(itemModel.getRateType())
                    .setTkId(config.tkId)
                    .setOutId(1)
                    .setApiType(config.apiType)
                    .setD(new DeviceInfoFactory().buildJumpUrlDeviceInfo(context));
        }
        // Built from whichever builder was chosen above, then serialized into data for the post.
        JumpUrl.JumpUrlParams jumpUrlParams =urlParamsBuilder.build();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                jumpUrlParams.writeTo(os);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] data = os.toByteArray();
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", "https://app.backend.example/api/itemurl");
            paramsMap.put("etag", "1");
            // The openid is read from the "login" preferences, defaulting to "1".
            String openId = new PrefsHelper(context,"login" ).getString("openid");
            if (openId == null) {
                openId = "1";
            }
            paramsMap.put("openid", openId);
            HttpHelper.post(data, paramsMap, new ApiCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // There is no result-type check: the returned tg URL is always opened, through
                    // Baichuan or the converted deep link when the Taobao app is installed,
                    // otherwise through LingQuanActivity.
                    JumpUrl.JumpUrlData jumpUrlData = JumpUrl.JumpUrlData.parseFrom(response.body().byteStream());
                        String twoTickUrl = jumpUrlData.getTgUrl();
                        if (PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
                            if (config.alibcOpen==1){
                                showAlibcPage(activity,twoTickUrl);
                            }else {
                                TaobaoUrlConverter converter = new TaobaoUrlConverter();
                                String converted = converter.convert(twoTickUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(converted));
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, LingQuanActivity.class);
                            intent.putExtra("twoTickUrl", twoTickUrl);
                            context.startActivity(intent);
                        }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request opens nothing.
                    super.onFailure(call, e);
                }
            });
    }

}
