/*
 * Drives a user profile screen where a shopper logs in through the Alibc SDK, signs in daily for a
 * streak count, opens order and cart pages, clears cached files and views app info. Login and sign
 * results come from protobuf requests sent with HttpHelper.post. The parsed streak is saved to the
 * "loginTb" preferences and the sign time to the "sign" preferences. onCreateView rebuilds the
 * screen from those preferences on each creation, so state survives without a network call.
 * Network callbacks write preferences first and touch views only through runOnUiThread and only
 * while an activity is attached.
 */
package com.xk.span.zutuan.ui.fragment;

import okhttp3.Call;
import okhttp3.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.AppDialogs;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.model.TbLogin;
import com.xk.span.zutuan.model.TbSign;
import com.xk.span.zutuan.request.DeviceInfoFactory;
import com.xk.span.zutuan.request.RequestParamSerializer;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.ApiCallback;
import com.xk.span.zutuan.util.AvatarTransformation;
import com.xk.span.zutuan.util.CacheUtil;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.util.TimeUtil;
import com.xk.span.zutuan.util.http.HttpHelper;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserFragment extends Fragment implements View.OnClickListener {
    protected ImageView backLoginImage;
    protected ImageView wxIconImage;
    protected TextView nickText;
    protected ImageView loginImage;
    protected TextView tbOrderText;
    protected TextView shopCarText;
    protected ImageView signImage;
    protected TextView signNumText;
    protected AutoRelativeLayout unLoginLayout;
    protected AutoRelativeLayout loggedInLayout;
    protected TextView unLoginRuleText;
    protected TextView signRuleText;
    protected AutoRelativeLayout signNumLayout;
    protected AutoRelativeLayout day3UnsignLayout;
    protected AutoRelativeLayout day3SignedLayout;
    protected AutoRelativeLayout day7UnsignLayout;
    protected AutoRelativeLayout day7SignedLayout;
    protected AutoRelativeLayout day15UnsignLayout;
    protected AutoRelativeLayout day15SignedLayout;
    protected AutoRelativeLayout day25UnsignLayout;
    protected AutoRelativeLayout day25SignedLayout;
    protected ImageView clearImage;
    protected AutoRelativeLayout clearCacheLayout;
    protected ImageView shareAppImage;
    protected AutoRelativeLayout shareAppLayout;
    protected ImageView versionImage;
    protected TextView versionText;
    protected AutoRelativeLayout checkVersionLayout;
    protected TextView loginWxText;
    protected TextView signText;
    protected TextView hasSignText;
    protected TextView clearText;
    protected LinearLayout backLayout;
    protected ImageView noBackImage;
    protected AutoRelativeLayout serviceLayout;
    protected ImageView hasSignImage;
    protected ImageView serviceImage;
    protected ImageView newVersionImage;
    /**
     * Preferences named "login", read only for their "openid" value, which travels as the second
     * id in login and sign requests.
     */
    public PrefsHelper loginPrefs;
    protected View rootView;
    /**
     * Boxed flags that stay null until a login, logout or sign callback sets them; only loggedIn
     * is copied into preferences.
     */
    public Boolean loggedIn;
    public Boolean signed;
    /**
     * Preferences named "loginTb" holding the persisted login: isLogin, openid, userName,
     * userIcon, openSid and signDay.
     */
    public PrefsHelper tbLoginPrefs;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; clearCache
     * uses it for its delayed refresh.
     */
    private Handler handler = new Handler();
    /**
     * Assigned at the end of initViews, so any method that reads it, such as showLoggedIn, must
     * run after initViews.
     */
    public AppConfig config;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_user, null, false);
        // initViews must come first: it binds every view and sets config, and showLoggedIn below
        // needs both.
        initViews(rootView);
        loginPrefs = new PrefsHelper(getActivity(),"login");
        tbLoginPrefs =new PrefsHelper(getActivity(),"loginTb");
        // Restores the last successful login from preferences alone; logout only clears isLogin,
        // so stale names are never shown once it is false.
        if (tbLoginPrefs.getBoolean("isLogin")){
            showLoggedIn(tbLoginPrefs.getString("userName"), tbLoginPrefs.getInt("signDay"), tbLoginPrefs.getString("userIcon"));
        }
        final PrefsHelper signPrefs = new PrefsHelper(getActivity(),"sign");
        long cTime = TimeUtil.now();
        // Expires the daily sign after 24 hours. If signTime is 30 hours old, isSign is reset but
        // the streak text stays. If it is 50 hours old, the count text also drops to "0". This
        // runs after showLoggedIn, so it overwrites the saved count that showLoggedIn just
        // displayed.
        if (cTime - signPrefs.getLong("signTime")>=24*60*60*1000){
            if (cTime - signPrefs.getLong("signTime")>=2 * 24*60*60*1000) {
                signNumText.setText("0");
            }
            signPrefs.putBoolean("isSign", false);
        }
        // Only a sign younger than 24 hours survives the reset above, so the signed state shows at
        // most until a day after the last sign.
        if (signPrefs.getBoolean("isSign")){
            showSignResult(tbLoginPrefs.getInt("signDay"));
        }
        return rootView;
    }

    public void login(){
        // On success the SDK session supplies the ids, nickname and avatar forwarded to the
        // server; a failure only shows a toast and leaves the screen unchanged.
        AlibcLogin.getInstance().showLogin(getActivity(), new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_SHORT).show();
                Session session = AlibcLogin.getInstance().getSession();
                requestTbLogin(session.openId, session.nick, session.avatarUrl, session.openSid);
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getActivity(), "登录失败 ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers an Alibc login with the server, which answers with the current streak length.
     * Views update from the parsed reply, and the reply is stored so onCreateView can restore it
     * later.
     */
    private void requestTbLogin(final String openId, final String nick, final String avatar, final String openSid) {
        // The access token and auth code go as empty strings; the second openid, the user id and
        // token, the device info and the api type come from preferences and config.
        TbLogin.TbLoginParams param = TbLogin.TbLoginParams.newBuilder()
                .setOpenId(openId)
                .setNick(nick)
                .setAvatar(avatar)
                .setOpenSid(openSid)
                .setAccessToken("")
                .setAuthCode("")
                .setWxOpenId(loginPrefs.getString("openid"))
                .setUserId(config.userId)
                .setUserToken(config.userToken)
                .setD(new DeviceInfoFactory().buildTbLoginDeviceInfo(getActivity()))
                .setApiType(config.apiType)
                .build();

        // If serialization throws, the stack trace is printed and whatever bytes were written are
        // still sent.
        ByteArrayOutputStream protoBuf = new ByteArrayOutputStream();
        try {
            param.writeTo(protoBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = protoBuf.toByteArray();
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://app.server.example/api/tblogin");
        map.put("etag", "1");
        // This openid is read before the new one is stored at the end of onResponse, so it carries
        // the previous login's value, or whatever the preferences hold on a first login.
        map.put("openid", tbLoginPrefs.getString("openid"));
        HttpHelper.post(bytes, map, new ApiCallback() {
            int signDay;

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // parseFrom throws IOException on a malformed body, which ends onResponse before
                // loggedIn or any preference is set.
                signDay = TbLogin.TbLoginData.parseFrom(response.body().bytes()).getSignDay();
                loggedIn=true;
                // The fragment may have been detached while the request was in flight; the UI
                // update is skipped then, but the preferences below are still written so the next
                // onCreateView shows the login.
                if (getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoggedIn(nick, signDay, avatar);
                            }
                        });
                }
                tbLoginPrefs.putString("openid", openId);
                tbLoginPrefs.putString("userName", nick);
                tbLoginPrefs.putString("userIcon", avatar);
                tbLoginPrefs.putString("openSid", openSid);
                tbLoginPrefs.putInt("signDay",signDay);
                tbLoginPrefs.putBoolean("isLogin",loggedIn);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    /**
     * Switches the header from the logged-out to the logged-in layout, fills in nickname and
     * streak, and loads the avatar.
     */
    private void showLoggedIn(String nick, int signDay, String avatarUrl) {
        // The sign-rule link appears only when config holds rule text; otherwise its visibility is
        // left as the layout set it.
        if (config.signRule.length()>0) {
            signRuleText.setVisibility(View.VISIBLE);
        }
        unLoginRuleText.setVisibility(View.GONE);
        unLoginLayout.setVisibility(View.GONE);
        noBackImage.setVisibility(View.GONE);
        loggedInLayout.setVisibility(View.VISIBLE);
        backLoginImage.setVisibility(View.VISIBLE);
        nickText.setText(nick);
        signNumText.setText(signDay+"");
        updateSignDayViews(signDay);
        // Glide loads the avatar into the round icon view through AvatarTransformation; a null or
        // bad URL goes to Glide's own handling.
        Glide.with(getActivity())
                .load(avatarUrl)
                .transform(new BitmapTransformation[]{new AvatarTransformation(getActivity())}).into(wxIconImage);

    }
    /**
     * Does nothing when detached. On SDK success it undoes showLoggedIn view by view and resets
     * all four streak tiers to unsigned. Only isLogin is written, so the stored name, icon,
     * openids, signDay and the "sign" preferences remain.
     */
    public void logout(){
        if (getActivity()!=null) {
            AlibcLogin.getInstance().logout(getActivity(),new LogoutCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getActivity(), "退出登录成功", Toast.LENGTH_SHORT).show();
                    loggedIn=false;
                    tbLoginPrefs.putBoolean("isLogin",loggedIn);
                    nickText.setText("未登录");
                    signNumText.setText("0");
                    backLoginImage.setVisibility(View.GONE);
                    noBackImage.setVisibility(View.VISIBLE);
                    unLoginRuleText.setVisibility(View.VISIBLE);
                    signRuleText.setVisibility(View.GONE);
                    wxIconImage.setImageResource(R.drawable.unlogin);
                    unLoginLayout.setVisibility(View.VISIBLE);
                    loggedInLayout.setVisibility(View.GONE);
                    day3UnsignLayout.setVisibility(View.VISIBLE);
                    day3SignedLayout.setVisibility(View.GONE);
                    day7UnsignLayout.setVisibility(View.VISIBLE);
                    day7SignedLayout.setVisibility(View.GONE);
                    day15UnsignLayout.setVisibility(View.VISIBLE);
                    day15SignedLayout.setVisibility(View.GONE);
                    day25UnsignLayout.setVisibility(View.VISIBLE);
                    day25SignedLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int code, String msg) {
                    Toast.makeText(getActivity(), "退出登录失败 " + code + msg, Toast.LENGTH_SHORT).show();
                }
             });
        }
    }
    /**
     * Posts a sign request carrying both stored openids. On reply it stores the new streak and
     * time, then switches the button to its signed state. Nothing here checks for a login or an
     * earlier sign that day; the button is hidden by showSignResult after a success.
     */
    private void sign(){
        if (getActivity()!=null) {
            final String openIdLogin = loginPrefs.getString("openid");
            final String openIdTb = tbLoginPrefs.getString("openid");
            final PrefsHelper signPrefs=new PrefsHelper(getActivity(),"sign");
            // openIdTb is empty or stale when no login has completed, since only requestTbLogin
            // writes it.
            byte[] bytes = new RequestParamSerializer(getActivity()).serializeTbSignParams(openIdTb, openIdLogin);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://app.server.example/api/tbsign");
            map.put("etag", "1");
            map.put("openid", openIdTb);
            HttpHelper.post(bytes, map, new ApiCallback() {
                int signDay;

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    signed = true;
                    long ctime = TimeUtil.now();
                    TbSign.TbSignData tbSignData = TbSign.TbSignData.parseFrom(response.body().bytes());
                    signDay = tbSignData.getSignDay();
                    // isSign and signTime are what onCreateView checks on its 24- and 48-hour
                    // rules, signDay what it shows. They are written before the activity check, so a
                    // sign completed while detached still counts.
                    signPrefs.putBoolean("isSign",true);
                    signPrefs.putLong("signTime",ctime);
                    tbLoginPrefs.putInt("signDay",signDay);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                        // The application context is used for the toast so it does not depend on
                        // the fragment's activity.
                        Toast.makeText(MainApplication.getContext(), "签到成功", Toast.LENGTH_SHORT).show();
                        showSignResult(signDay);
                        signNumText.setText(signDay + "");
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
    }

    /**
     * Replaces the sign button with the signed marker and makes the image unclickable, so onClick
     * can no longer reach sign() until the views are rebuilt.
     */
    private void showSignResult(int signDay) {
        hasSignText.setVisibility(View.VISIBLE);
        hasSignImage.setVisibility(View.VISIBLE);
        signText.setVisibility(View.GONE);
        signImage.setVisibility(View.GONE);
        signImage.setClickable(false);
        updateSignDayViews(signDay);
    }

    /**
     * Each tier flips to signed when the streak reaches it. For signDay 10, the 3 and 7 tiers show
     * signed while 15 and 25 keep their current state. Tiers above the streak are reset to
     * unsigned only when signDay is below 3; otherwise they keep their earlier visibility.
     */
    private void updateSignDayViews(int signDay) {
        if (signDay<3){
            day3UnsignLayout.setVisibility(View.VISIBLE);
            day3SignedLayout.setVisibility(View.GONE);
            day7UnsignLayout.setVisibility(View.VISIBLE);
            day7SignedLayout.setVisibility(View.GONE);
            day15UnsignLayout.setVisibility(View.VISIBLE);
            day15SignedLayout.setVisibility(View.GONE);
            day25UnsignLayout.setVisibility(View.VISIBLE);
            day25SignedLayout.setVisibility(View.GONE);
        }
        if (signDay>=3){
            day3UnsignLayout.setVisibility(View.GONE);
            day3SignedLayout.setVisibility(View.VISIBLE);
        }
        if (signDay>=7){
            day7UnsignLayout.setVisibility(View.GONE);
            day7SignedLayout.setVisibility(View.VISIBLE);
        }
        if (signDay>=15){
            day15UnsignLayout.setVisibility(View.GONE);
            day15SignedLayout.setVisibility(View.VISIBLE);
        }
        if (signDay>=25){
            day25UnsignLayout.setVisibility(View.GONE);
            day25SignedLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Asks for confirmation before logout; the negative button does nothing, and the dialog closes
     * on either choice.
     */
    public void showLogoutDialog(){
        new AlertDialog.Builder(getActivity()).setTitle("确认退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Deletes the files and cache directories on the calling thread while a loading dialog shows.
     * One second later it dismisses the dialog and shows the recomputed size.
     */
    private void clearCache() {
        final LoadingDialog loadingDialog=new LoadingDialog(getActivity(),"清除中");
        loadingDialog.show();
        CacheUtil.clearFiles(getActivity());
        CacheUtil.clearCache(getActivity());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                // If the fragment detached during the one-second delay, getActivity() returns
                // null; the catch absorbs the resulting exception and the size label keeps its old
                // text.
                try {
                    clearText.setText(CacheUtil.formatTotalSize(getActivity().getFilesDir(), getActivity().getCacheDir()));
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }
        },1000);
    }
    /**
     * Opens an Alibc trade page as H5 with a fixed isv_code extra and no fourth argument. Both
     * result callbacks are empty, so success and failure leave this screen as is.
     */
    private void openTradePage(AlibcBasePage page) {
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTrade.show(getActivity(), page, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
//交易成功回调
            }
            @Override
            public void onFailure(int code, String msg) {
//交易失败回调
            }
        });
    }

    /**
     * Dispatches clicks by view id. The avatar and the back layout are registered in initViews but
     * match no branch, so clicks on them do nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.image_backlogin){
            showLogoutDialog();
        }else if (v.getId()==R.id.image_login){
            // The long toast stays up while the SDK login UI opens; result toasts come from the
            // login callbacks.
            Toast.makeText(getActivity(),"授权中，请稍后...",Toast.LENGTH_LONG).show();
            login();
        }else if (v.getId()==R.id.image_sign){
            sign();
        }else if (v.getId()==R.id.text_signRule){
            AppDialogs.showRuleDialog(getActivity(), config.signRule);
        }else if (v.getId()==R.id.chear_cash){
            clearCache();
        }else if (v.getId()==R.id.shareApp){
            AppDialogs.showShareAppDialog(getActivity());
        }else if (v.getId()==R.id.serice){
            // The service dialog reads its title and content from fresh AppConfig instances rather
            // than the config field.
            AppDialogs.showServiceDialog(getActivity(),new AppConfig(getActivity()).serviceTitle,new AppConfig(getActivity()).serviceContent);
        }else if (v.getId()==R.id.check_version){
            // The update dialog opens only when config has update info, matching the new-version
            // badge that initViews hides otherwise.
            if (!TextUtils.isEmpty(config.updateInfo)) {
                new AppDialogs(getActivity()).showUpdateDialog();
            }
        }else if (v.getId()==R.id.tbOrder){
            // Both trade pages go through openTradePage, so they share the H5 mode and extra
            // parameters.
            openTradePage(new AlibcMyOrdersPage(0, true));
        }else if (v.getId()==R.id.shopCar){
            openTradePage(new AlibcMyCartsPage());
        }
    }


    /**
     * Binds every view, attaches this fragment as click listener where needed, fills the version
     * and cache-size labels, and loads config last. The service row and new-version badge depend
     * on config.
     */
    private void initViews(View rootView) {
        backLoginImage = (ImageView) rootView.findViewById(R.id.image_backlogin);
        backLoginImage.setOnClickListener(this);
        wxIconImage = (ImageView) rootView.findViewById(R.id.image_wxicon);
        wxIconImage.setOnClickListener(this);
        nickText = (TextView) rootView.findViewById(R.id.text_nick);
        loginImage = (ImageView) rootView.findViewById(R.id.image_login);
        loginImage.setOnClickListener(this);
        signImage = (ImageView) rootView.findViewById(R.id.image_sign);
        signImage.setOnClickListener(this);
        unLoginLayout = (AutoRelativeLayout) rootView.findViewById(R.id.layout_unLogin);
        loggedInLayout = (AutoRelativeLayout) rootView.findViewById(R.id.layout_Logined);
        signNumText = (TextView) rootView.findViewById(R.id.text_signNum);
        unLoginRuleText = (TextView) rootView.findViewById(R.id.text_unLoginRule);
        signRuleText = (TextView) rootView.findViewById(R.id.text_signRule);
        signRuleText.setOnClickListener(this);
        signNumLayout = (AutoRelativeLayout) rootView.findViewById(R.id.signNum);
        day3UnsignLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day3_unsign);
        day3SignedLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day3_signed);
        day7UnsignLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day7_unsign);
        day7SignedLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day7_signed);
        day15UnsignLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day15_unsign);
        day15SignedLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day15_signed);
        day25UnsignLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day25_unsign);
        day25SignedLayout = (AutoRelativeLayout) rootView.findViewById(R.id.day25_signed);
        clearImage = (ImageView) rootView.findViewById(R.id.image_clear);
        clearCacheLayout = (AutoRelativeLayout) rootView.findViewById(R.id.chear_cash);
        clearCacheLayout.setOnClickListener(this);
        shareAppImage = (ImageView) rootView.findViewById(R.id.image_shareApp);
        shareAppLayout = (AutoRelativeLayout) rootView.findViewById(R.id.shareApp);
        shareAppLayout.setOnClickListener(this);
        versionImage = (ImageView) rootView.findViewById(R.id.image_version);
        versionText = (TextView) rootView.findViewById(R.id.text_version);
        checkVersionLayout = (AutoRelativeLayout) rootView.findViewById(R.id.check_version);
        checkVersionLayout.setOnClickListener(this);
        loginWxText = (TextView) rootView.findViewById(R.id.text_loginWX);
        signText = (TextView) rootView.findViewById(R.id.text_sign);
        hasSignText = (TextView) rootView.findViewById(R.id.text_hasSign);
        clearText = (TextView) rootView.findViewById(R.id.text_clear);
        // If the package lookup fails, the version label keeps the layout's text.
        try {
            String verName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(verName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null if computing the size throws, and setting null text leaves the label empty.
        String cacheSize=null;
        try {
            cacheSize = CacheUtil.formatTotalSize(getActivity().getFilesDir(), getActivity().getCacheDir());
        }catch (Exception e){
            e.printStackTrace();
        }
        clearText.setText(cacheSize);

        backLayout = (LinearLayout) rootView.findViewById(R.id.linear_back);
        backLayout.setOnClickListener(this);
        noBackImage = (ImageView) rootView.findViewById(R.id.image_noback);
        serviceLayout = (AutoRelativeLayout) rootView.findViewById(R.id.serice);
        serviceLayout.setOnClickListener(this);
        tbOrderText = (TextView) rootView.findViewById(R.id.tbOrder);
        tbOrderText.setOnClickListener(this);
        shopCarText = (TextView) rootView.findViewById(R.id.shopCar);
        shopCarText.setOnClickListener(this);
        hasSignImage=(ImageView)rootView.findViewById(R.id.image_hasSign);
        serviceImage=(ImageView)rootView.findViewById(R.id.imageService);
        newVersionImage=(ImageView)rootView.findViewById(R.id.image_newVersion);
        config=new AppConfig(getActivity());
        // The service row is hidden only when both title and content are empty; with either
        // present, its icon is made visible.
        if (TextUtils.isEmpty(config.serviceContent) && TextUtils.isEmpty(config.serviceTitle)){
            serviceLayout.setVisibility(View.GONE);
        }else {
            serviceImage.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(config.updateInfo)){
            newVersionImage.setVisibility(View.GONE);
        }
    }
}
