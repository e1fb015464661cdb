/*
 * Turns an item the user picked into a URL and hands it, with the item, to a caller's Handler as a
 * Message whose Bundle holds "url" and "data". Each public entry point takes one of two routes.
 * One route posts a protobuf plan request through HttpHelper and uses the returned tgUrl when
 * resultType is 1. The other builds the URL locally, takes it from the item's own tgUrl template,
 * or fetches it with a further request. The static config and appContext are set only by the
 * constructor, so a JumpLauncher must be constructed before any static method runs. Replies that
 * carry TKInfo are also saved to the "getConfig" preferences.
 */
package com.xk.span.zutuan.util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.JumpPlan;
import com.xk.span.zutuan.model.JumpUrl;
import com.xk.span.zutuan.model.JumpWuQuan;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TbSearchPlan;
import com.xk.span.zutuan.request.DeviceInfoFactory;
import com.xk.span.zutuan.util.http.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;


public class JumpLauncher {
    /**
     * Holds the tgUrl from the latest uploadJumpPlan reply with resultType 1, and is overwritten
     * by each such reply.
     */
    public static String targetUrl;
    /**
     * Holds the builder from the most recent uploadItemPlan or uploadJumpPlan call; it is shared
     * static state, so every new call replaces it.
     */
    public static JumpPlan.JumpPlanParams.Builder planBuilder;
    /**
     * Set by requestItemUrl only when the config has a webUrl; it holds the TKInfo attached to
     * that request.
     */
    public static JumpUrl.TKInfo.Builder urlTkInfoBuilder;
    /**
     * Read by every plan request for pid, tkId, apiType, webUrl, nick and token times; it stays
     * null until the constructor runs.
     */
    public static AppConfig config;

    /**
     * Replaces the shared static context and config for all callers, so the most recently
     * constructed instance decides what every static method uses.
     */
    public JumpLauncher(Context context) {
        this.appContext = context;
        config = new AppConfig(context);
    }

    /**
     * Used for device info and preferences by the plan uploads, and passed on to the network
     * branches of dispatchByJumpType.
     */
    public static Context appContext;

    /**
     * With jumpStyle 1 the item goes through uploadJumpPlan, which falls back to
     * dispatchByJumpType with config.pid when the server gives no URL. Any other value goes
     * straight to dispatchByJumpType with the caller's pid.
     */
    public static void openItemModel(Context context, int jumpStyle, String pid, ShopInfor.ItemModel itemModel, final Handler handler) {
        if (jumpStyle == 1) {
            uploadJumpPlan(itemModel,handler);
        } else {
            dispatchByJumpType(pid,itemModel, handler);
        }
    }

    /**
     * Uses the same split for search-result items. jumpStyle 1 uploads an item plan, and any other
     * value builds the detail URL locally from the item and the given pid.
     */
    public static void openGoodsItem(Context context, int jumpStyle, String pid, GoodsSearchData.ResultBean.ItemsBean itemModel, final Handler handler) {
        if (jumpStyle == 1) {
            uploadItemPlan(itemModel,pid,handler);
        } else {
            sendItemDetailUrl(itemModel, pid, handler);
        }
    }

    /**
     * Uses the same split for TbGoodsSearchData results. jumpStyle 1 posts a search plan, and any
     * other value sends the result's coupon click URL as it is.
     */
    public static void openTbResult(int jumpStyle, final TbGoodsSearchData.ResultsBean resultBean, final Handler handler) {
        if (jumpStyle == 1) {
            uploadTbSearchPlan(resultBean,handler);
        } else {
            sendCouponUrl(resultBean, handler);
        }
    }
    /**
     * Sends the result's coupon click URL without any request. It is also the fallback when a
     * search plan reply has a resultType other than 1.
     */
    private static void sendCouponUrl(final TbGoodsSearchData.ResultsBean resultBean, final Handler handler){

         // Every delivery to the Handler uses this shape: the URL under "url" and the source
         // object as a Serializable under "data". The Message carries no what code, so the
         // receiving Handler tells replies apart only by the Bundle contents.
         Message message=new Message();
                                Bundle bundle=new Bundle();
                                bundle.putString("url",resultBean.getCoupon_click_url());
                                bundle.putSerializable("data",resultBean);
                                message.setData(bundle);
                                handler.sendMessage(message);

    }
    /**
     * Builds SearchPlanParams from the result's num_iid and seller_id plus the stored config and
     * posts them to the search plan endpoint. If the reply has resultType 1, its tgUrl is sent;
     * otherwise the local coupon URL is sent.
     */
    private static void uploadTbSearchPlan(final TbGoodsSearchData.ResultsBean resultsBean,final Handler handler) {
        // TKInfo sends the stored web URL, pid, nick and token timestamps to the server; the iOS
        // pid is always sent empty.
        TbSearchPlan.TKInfo.Builder tkInfo = TbSearchPlan.TKInfo.newBuilder()
                .setWebUrl(config.webUrl)
                .setAndroidPid(config.androidPid)
                .setIosPid("")
                .setNick(config.nick)
                .setAccessToken(config.accessToken)
                .setAccessTokenTime(config.accessTokenTime)
                .setRefreshTokenTime(config.refreshTokenTime);

        // Takes pid, tkId and apiType from the static config rather than from any argument, so a
        // config must already be loaded.
        TbSearchPlan.SearchPlanParams searchPlanParams = TbSearchPlan.SearchPlanParams.newBuilder()
                .setItemId(resultsBean.getNum_iid())
                .setPid(config.pid)
                .setTkId(config.tkId)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildTbSearchPlanDeviceInfo(appContext))
                .setTkInfo(tkInfo)
                .setSellerId(resultsBean.getSeller_id())
                .build();


        // ByteArrayOutputStream does not throw on write, so this catch exists only because writeTo
        // declares IOException.
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        try {
            searchPlanParams.writeTo(byteOutStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] requestBytes = byteOutStream.toByteArray();
        // The endpoint is passed to HttpHelper in the same map as the etag and openid values.
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("url", "https://app.sitezt.cn/api/searchplan");
        headersMap.put("etag", "1");
        // Here openid comes from the "loginTb" preferences, as it does in uploadItemPlan.
        // uploadJumpPlan and requestItemUrl read it from "login" instead. "1" replaces a null
        // lookup.
        PrefsHelper userLogin = new PrefsHelper(appContext, "loginTb");
        String openId = userLogin.getString("openid");
        if (openId == null) {
            openId = "1";
        }
        headersMap.put("openid", openId);

        // The failure handler adds nothing to the empty base, so a failed request sends no Message
        // to the Handler from this callback.
        HttpHelper.post(requestBytes, headersMap, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // The whole body is parsed as a SearchPlanData protobuf; an IOException from
                // parseFrom leaves onResponse before any Message is sent.
                TbSearchPlan.SearchPlanData responseData = TbSearchPlan.SearchPlanData
                        .parseFrom(response.body().byteStream());


                // Protobuf getters return a default TKInfo when the field is absent, so the
                // hasTkInfo check is what keeps empty values from overwriting the stored
                // credentials.
                TbSearchPlan.TKInfo tkInfo = responseData.getTkInfo();
                if (responseData.hasTkInfo()) {
                    PrefsHelper prefsHelper = new PrefsHelper(appContext, "getConfig");
                    // Keys are tkPid and accessRefresh here, not the androidPid and
                    // refreshTokenTime names of the proto fields; readers of "getConfig" must use
                    // these keys.
                    prefsHelper.putString("webUrl", tkInfo.getWebUrl());
                    prefsHelper.putString("tkPid", tkInfo.getAndroidPid());
                    prefsHelper.putString("nick", tkInfo.getNick());
                    prefsHelper.putString("accessToken", tkInfo.getAccessToken());
                    prefsHelper.putLong("accessTokenTime", tkInfo.getAccessTokenTime());
                    prefsHelper.putLong("accessRefresh", tkInfo.getRefreshTokenTime());
                }

                // With resultType 1 the server's tgUrl is sent in place of the coupon URL; any
                // other value falls back to sendCouponUrl with the same result.
                if (responseData.getResultType() == 1) {

                    String tgUrl = responseData.getTgUrl();



                                  Message message=new Message();
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("data",resultsBean);
                                bundle.putString("url",tgUrl);
                             message.setData(bundle);
                                handler.sendMessage(message);

                } else {
                sendCouponUrl(resultsBean, handler);
                }

            }
        });
    }

    /**
     * Builds the coupon detail page URL from activityId, nid and pid, with no request. itemType 3
     * ends the query at src, and every other itemType adds dx=1. So an item of type 0 gets the
     * extra parameter and one of type 3 does not.
     */
    private static void sendItemDetailUrl(final GoodsSearchData.ResultBean.ItemsBean itemsBean, final String pid, final Handler handler){
        String connectUrl = "";
        if (itemsBean.getItemType()==3){
            connectUrl = "http://uland.taobao.com/coupon/edetail?activityId=" + itemsBean.getActivityId()
                    + "&itemId=" + itemsBean.getNid() + "&pid=" + pid + "&src=ztt_ztt";
        }else {
            connectUrl = "http://uland.taobao.com/coupon/edetail?activityId=" + itemsBean.getActivityId()
                    + "&itemId=" + itemsBean.getNid() + "&pid=" + pid + "&src=ztt_ztt&dx=1";
        }
        Message message=new Message();
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",itemsBean);
        bundle.putString("url",connectUrl);
        message.setData(bundle);
        handler.sendMessage(message);

    }

    /**
     * Posts JumpPlanParams for a search-result item to the item plan endpoint. With resultType 1
     * it sends the returned tgUrl; otherwise it falls back to sendItemDetailUrl with the same pid
     * argument.
     */
    private static void uploadItemPlan(final GoodsSearchData.ResultBean.ItemsBean itemsBean, final String pid, final Handler handler){
        JumpPlan.TKInfo.Builder tkInfo = JumpPlan.TKInfo.newBuilder()
                .setWebUrl(config.webUrl)
                .setAndroidPid(config.androidPid)
                .setIosPid("")
                .setNick(config.nick)
                .setAccessToken(config.accessToken)
                .setAccessTokenTime(config.accessTokenTime)
                .setRefreshTokenTime(config.refreshTokenTime);

        // rateType is fixed at 0 and jumpType is taken from the item's itemType, while
        // uploadJumpPlan takes both from its model. The builder is also left in the static
        // planBuilder.
        planBuilder = JumpPlan.JumpPlanParams.newBuilder()
                .setItemId(itemsBean.getNid())
                .setActivityId(itemsBean.getActivityId())
                .setPid(JumpLauncher.config.pid)
                .setIsTmall(itemsBean.getIsTmall())
                .setRateType(0)
                .setTkId(JumpLauncher.config.tkId)
                .setOutId(1)
                .setApiType(JumpLauncher.config.apiType)
                .setD(new DeviceInfoFactory().buildJumpPlanDeviceInfo(appContext))
                .setTkInfo(tkInfo)
                .setJumpType(itemsBean.getItemType())
                .setSellerId(itemsBean.getUsernumberid())
                .setExtId(itemsBean.getExtid());


        // The stored builder is built into an immutable message here; later changes to planBuilder
        // do not affect the bytes sent.
        JumpPlan.JumpPlanParams jumpPlanParams = planBuilder.build();


        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        try {
            jumpPlanParams.writeTo(byteOutStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] requestBytes = byteOutStream.toByteArray();
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("url", "https://app.sitezt.cn/api/itemplan");
        headersMap.put("etag", "1");
        PrefsHelper userLogin = new PrefsHelper(appContext, "loginTb");
        String openId = userLogin.getString("openid");
        if (openId == null) {
            openId = "1";
        }
        headersMap.put("openid", openId);

        // Same callback contract as the search plan: a failure sends nothing, and a parse error
        // stops before any Message.
        HttpHelper.post(requestBytes, headersMap, new com.xk.span.zutuan.util.ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                JumpPlan.JumpPlanData responseData = JumpPlan.JumpPlanData
                        .parseFrom(response.body().byteStream());


                JumpPlan.TKInfo tkInfo = responseData.getTkInfo();
                // Saves refreshed credentials to "getConfig" under the same keys as the other plan
                // replies, only when the reply carries TKInfo.
                if (responseData.hasTkInfo()) {
                    PrefsHelper prefsHelper = new PrefsHelper(appContext, "getConfig");
                    prefsHelper.putString("webUrl", tkInfo.getWebUrl());
                    prefsHelper.putString("tkPid", tkInfo.getAndroidPid());
                    prefsHelper.putString("nick", tkInfo.getNick());
                    prefsHelper.putString("accessToken", tkInfo.getAccessToken());
                    prefsHelper.putLong("accessTokenTime", tkInfo.getAccessTokenTime());
                    prefsHelper.putLong("accessRefresh", tkInfo.getRefreshTokenTime());
                }

                if (responseData.getResultType() == 1) {
                    String tgUrl = responseData.getTgUrl();
                    Message message=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("data",itemsBean);
                        // The URL is stored with putSerializable rather than putString; a String
                        // is Serializable, and Bundle.getString still returns it.
                        bundle.putSerializable("url",tgUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);

                } else {
                    // Without a server URL the detail link is built locally, so the Handler always
                    // gets exactly one Message from a parsed reply.
                    sendItemDetailUrl(itemsBean, pid, handler);
                }

            }
        });
    }
    /**
     * Sends the same request as uploadItemPlan, but for shop items, with rateType, jumpType and
     * seller id taken from the model and openid read from "login". A returned tgUrl is also kept
     * in targetUrl.
     */
    public static void uploadJumpPlan(final ShopInfor.ItemModel i_item_model, final Handler handler) {

        JumpPlan.TKInfo.Builder tkInfo = JumpPlan.TKInfo.newBuilder()
                .setWebUrl(config.webUrl)
                .setAndroidPid(config.androidPid)
                .setIosPid("")
                .setNick(config.nick)
                .setAccessToken(config.accessToken)
                .setAccessTokenTime(config.accessTokenTime)
                .setRefreshTokenTime(config.refreshTokenTime);

        // setActivityId uses the model's quanActivityId, the same field buildDetailUrl later puts
        // in the local fallback URL.
        planBuilder = JumpPlan.JumpPlanParams.newBuilder()
                .setItemId(i_item_model.getItemId())
                .setActivityId(i_item_model.getQuanActivityId())
                .setPid(config.pid)
                .setIsTmall(i_item_model.getIsTmall())
                .setRateType(i_item_model.getRateType())
                .setTkId(config.tkId)
                .setOutId(1)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildJumpPlanDeviceInfo(appContext))
                .setTkInfo(tkInfo)
                .setJumpType(i_item_model.getJumpType())
                .setSellerId(i_item_model.getSellerId())
                .setExtId(i_item_model.getExtId());


        JumpPlan.JumpPlanParams jumpPlanParams = planBuilder.build();


        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        try {
            jumpPlanParams.writeTo(byteOutStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] requestBytes = byteOutStream.toByteArray();
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("url", "https://app.sitezt.cn/api/itemplan");
        headersMap.put("etag", "1");
        // Uses the "login" preferences, unlike the two item plan methods above, which read
        // "loginTb".
        PrefsHelper userLogin = new PrefsHelper(appContext, "login");
        String openId = userLogin.getString("openid");
        if (openId == null) {
            openId = "1";
        }
        headersMap.put("openid", openId);
        HttpHelper.post(requestBytes, headersMap, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                JumpPlan.JumpPlanData responseData = JumpPlan.JumpPlanData
                        .parseFrom(response.body().byteStream());

                JumpPlan.TKInfo tkInfo = responseData.getTkInfo();
                if (responseData.hasTkInfo()) {
                    PrefsHelper prefsHelper = new PrefsHelper(appContext, "getConfig");
                    prefsHelper.putString("webUrl", tkInfo.getWebUrl());
                    prefsHelper.putString("tkPid", tkInfo.getAndroidPid());
                    prefsHelper.putString("nick", tkInfo.getNick());
                    prefsHelper.putString("accessToken", tkInfo.getAccessToken());
                    prefsHelper.putLong("accessTokenTime", tkInfo.getAccessTokenTime());
                    prefsHelper.putLong("accessRefresh", tkInfo.getRefreshTokenTime());
                }

                if (responseData.getResultType() == 1) {
                    // Written to the shared static field before sending, so callers that read
                    // targetUrl see the latest reply's value.
                    targetUrl = responseData.getTgUrl();
                      Message message=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("data",i_item_model);
                        bundle.putSerializable("url",targetUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);

                } else {
                    // The fallback uses config.pid, because this method receives no pid of its
                    // own.
                    dispatchByJumpType(JumpLauncher.config.pid, i_item_model, handler);

                }

            }
        });

    }

    /**
     * Chooses how to produce the URL from jumpType. 0 builds the detail URL locally, 1 fills pid
     * into the item's tgUrl template, 2 fetches a coupon click URL, and any other value asks the
     * item URL endpoint. Cases 0 and 1 send at once, while 2 and the default send later from a
     * callback.
     */
    public static void dispatchByJumpType(String pid, ShopInfor.ItemModel i_item_model,final Handler handler) {
        // This Message and Bundle are sent only in cases 0 and 1; the network cases build their
        // own inside their callbacks.
        Message message=new Message();
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",i_item_model);
        switch (i_item_model.getJumpType()) {
            case 0:
                bundle.putString("url",buildDetailUrl(pid, i_item_model));
                message.setData(bundle);
                handler.sendMessage(message);

                break;
            case 1:
                // Every literal {pid} is replaced. For example, a template ending in pid={pid}
                // with pid p17 becomes pid=p17. A template without the placeholder is sent
                // unchanged.
                String connectUrlPdd = i_item_model.getTgUrl().replace("{pid}", pid);
                bundle.putString("url",connectUrlPdd);
                message.setData(bundle);
                handler.sendMessage(message);

                break;
            case 2:
                // Both network branches use the static appContext for preferences and device info,
                // so a JumpLauncher must already have been constructed.
                requestCouponClickUrl(appContext, pid, i_item_model, handler);
                break;
            default:
                requestItemUrl(appContext, pid, i_item_model,handler);
                break;
        }
    }

    /**
     * Loads a fresh AppConfig from the given context, posts JumpUrlParams to the item URL
     * endpoint, and sends whatever tgUrl the reply holds. There is no resultType check or
     * fallback, so an empty tgUrl reaches the Handler as an empty string.
     */
    public static void requestItemUrl(Context context, String pid, final ShopInfor.ItemModel i_item_model, final Handler handler) {
        AppConfig appConfig = new AppConfig(context);
        JumpUrl.JumpUrlParams.Builder urlParamsBuilder;
        // TKInfo is attached only when a webUrl is configured; otherwise both builders set the
        // same fields, and pid is the caller's, not config.pid.
        if (appConfig.webUrl == null) {
            urlParamsBuilder = JumpUrl.JumpUrlParams.newBuilder()
                    .setItemId(i_item_model.getItemId())
                    .setActivityId(i_item_model.getQuanActivityId())
                    .setPid(pid)
                    .setIsTmall(i_item_model.getIsTmall())
                    .setRateType(i_item_model.getRateType())
                    .setTkId(appConfig.tkId)
                    .setOutId(1)
                    .setApiType(appConfig.apiType)
                    .setD(new DeviceInfoFactory().buildJumpUrlDeviceInfo(context));
        } else {
            // Kept in the static urlTkInfoBuilder, so each call with a webUrl replaces the one
            // from the previous call.
            urlTkInfoBuilder = JumpUrl.TKInfo.newBuilder()
                    .setWebUrl(appConfig.webUrl)
                    .setAndroidPid(appConfig.androidPid)
                    .setIosPid("")
                    .setNick(appConfig.nick)
                    .setAccessToken(appConfig.accessToken)
                    .setAccessTokenTime(appConfig.accessTokenTime)
                    .setRefreshTokenTime(appConfig.refreshTokenTime);
            urlParamsBuilder = JumpUrl.JumpUrlParams.newBuilder()
                    .setItemId(i_item_model.getItemId())
                    .setActivityId(i_item_model.getQuanActivityId())
                    .setPid(pid)
                    .setIsTmall(i_item_model.getIsTmall())
                    .setRateType(i_item_model.getRateType())
                    .setTkId(appConfig.tkId)
                    .setOutId(1)
                    .setApiType(appConfig.apiType)
                    .setD(new DeviceInfoFactory().buildJumpUrlDeviceInfo(context))
                    .setTkInfo(urlTkInfoBuilder);
        }
        JumpUrl.JumpUrlParams params = urlParamsBuilder.build();
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        try {
            params.writeTo(byteOutStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] requestBytes = byteOutStream.toByteArray();
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("url", "https://app.sitezt.cn/api/itemurl");
        headersMap.put("etag", "1");
        // openid is read from the "login" preferences of the given context, with "1" replacing a
        // null lookup.
        PrefsHelper userLogin = new PrefsHelper(context,"login");
        String openId = userLogin.getString("openid");
        if (openId == null) {
            openId = "1";
        }
        headersMap.put("openid", openId);
        HttpHelper.post(requestBytes, headersMap, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Parses the whole body as JumpUrlData; a parse error leaves before the Message,
                // and a failure sends nothing because onFailure is empty.
                JumpUrl.JumpUrlData responseData = JumpUrl.JumpUrlData.parseFrom(response.body().byteStream());
                String connectUrl = responseData.getTgUrl();

                 Message message=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("data",i_item_model);
                        bundle.putString("url",connectUrl);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }



    /**
     * Fetches JSON with a plain GET rather than through HttpHelper, and reads the click URL from
     * it. The query's pid is read from a fresh AppConfig. rateType 3 ends the query at src, and
     * every other value adds dx=1.
     */
    public static void requestCouponClickUrl(Context appContext, String pid, final ShopInfor.ItemModel itemModel, final Handler handler) {
        String couponIdUrl;
        if (itemModel.getRateType() == 3) {
            couponIdUrl = "https://uland.taobao.com/cp/coupon?itemId=" + itemModel.getItemId() + "&pid=" + new AppConfig(appContext).pid
                    + "&src=ztt_ztt";
        } else {
            couponIdUrl = "https://uland.taobao.com/cp/coupon?itemId=" + itemModel.getItemId() + "&pid=" + new AppConfig(appContext).pid
                    + "&src=ztt_ztt&dx=1";
        }
        // enqueue runs the call asynchronously, so this method returns before the Handler gets
        // anything.
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().get().url(couponIdUrl);
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the entire body into memory. Gson then maps it onto JumpWuQuan,
                // and result and item must both be present in the reply for clickUrl to be read.
                String jsonData = response.body().string();
                JumpWuQuan jumpWuQuan = new Gson().fromJson(jsonData, JumpWuQuan.class);
                String clickUrl = jumpWuQuan.getResult().getItem().getClickUrl();

                 Message message=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("data",itemModel);
                        bundle.putString("url",clickUrl);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Uses the same format as sendItemDetailUrl, but is keyed on rateType instead of itemType and
     * uses quanActivityId and itemId. rateType 3 leaves out dx=1, and any other value keeps it.
     */
    private static String buildDetailUrl(String pid, ShopInfor.ItemModel itemModel) {
        String result = "";
        if (itemModel.getRateType() == 3) {
            result = "http://uland.taobao.com/coupon/edetail?activityId=" + itemModel.getQuanActivityId() + "&itemId=" + itemModel.getItemId() + "&pid=" + pid
                    + "&src=ztt_ztt";
        } else {
            result = "http://uland.taobao.com/coupon/edetail?activityId=" + itemModel.getQuanActivityId() + "&itemId=" + itemModel.getItemId() + "&pid=" + pid
                    + "&src=ztt_ztt&dx=1";
        }
        return result;

    }

}
