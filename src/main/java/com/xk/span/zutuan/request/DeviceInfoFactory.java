/*
 * Builds the device-info block that goes with each request message. Every method here reads the
 * same device data and fills it into the DeviceInfo builder of one generated message type. Each
 * call gets an identifier from DeviceUtil.getDeviceId, the app's version name from the
 * PackageManager, and the device model and OS release from Build, then sets them next to fixed
 * values. The version name is also stored in the shared appVersion field, so the last call on an
 * instance decides what that field holds. Callers such as RequestParamSerializer pass the returned
 * builder straight into the message they are assembling.
 */
package com.xk.span.zutuan.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xk.span.zutuan.model.Banner;
import com.xk.span.zutuan.model.BannerPlan;
import com.xk.span.zutuan.model.Count;
import com.xk.span.zutuan.model.JumpPlan;
import com.xk.span.zutuan.model.JumpUrl;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.model.Search;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.StarShop;
import com.xk.span.zutuan.model.TbLogin;
import com.xk.span.zutuan.model.TbSearch;
import com.xk.span.zutuan.model.TbSearchPlan;
import com.xk.span.zutuan.model.TbSign;
import com.xk.span.zutuan.model.Theme;
import com.xk.span.zutuan.model.TkSearch;

/**
 * Holds no state besides appVersion and baoType. A fresh instance per request, as
 * RequestParamSerializer creates, therefore gives the same content as a reused one, except when a
 * version lookup fails.
 */
public class DeviceInfoFactory {
    /**
     * Sent unchanged as BaoType by every builder method below; nothing in this class changes it
     * after construction.
     */
    int baoType = 1;
    /**
     * Written by every builder method just before use, and read back from here for setVersion. It
     * is public, so other code can read the version the most recent call found.
     */
    public String appVersion;

    /**
     * Returns an unbuilt Pid.DeviceInfo builder, so the caller can set more fields or hand it to a
     * parent message setter, which builds it. The work runs in four steps: resolve the identifier,
     * refresh appVersion, read the Build constants, then chain the setters. The remaining methods
     * repeat these steps for other message types.
     */
    public Pid.DeviceInfo.Builder buildPidDeviceInfo(Context context) {
        String imei = null;
        // getDeviceId returns null when an exception escapes its lookups. The ternary turns that
        // into an empty string, so setUuID gets an empty value instead of null.
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            // Flags 0 asks for no optional PackageInfo sections, which is enough because only
            // versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the stack trace is printed and building continues. appVersion then keeps
            // whatever an earlier call on this instance stored, or null on a new instance.
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        Pid.DeviceInfo.Builder diBuilder = Pid.DeviceInfo.newBuilder();
        // Both open-id fields are sent as empty strings and DeviceType as 0. SystemVersion joins
        // the two labels with the model and release, so model ABC-1 on release 10 gives
        // 手机型号：ABC-1版本号：10, with no separator between the model and the second label.
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        // Each setter above changed this builder in place and returned the same object, so the
        // chain's result and diBuilder are one builder.
        return diBuilder;
    }

    /**
     * Same steps and values as buildPidDeviceInfo, aimed at ShopInfor.DeviceInfo.
     * RequestParamSerializer.serializeShopInfoParams passes the result to setD of ShopInfoParams.
     */
    public ShopInfor.DeviceInfo.Builder buildShopInfoDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Overwrites the shared field even if another builder method already filled it. The
            // value only differs from the earlier one if a lookup fails.
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        ShopInfor.DeviceInfo.Builder diBuilder = ShopInfor.DeviceInfo.newBuilder();
        // Identical field values to the other variants. A change to any shared value, such as
        // BaoName or DeviceType, has to be repeated in every method, because each builder type has
        // its own setters.
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }


    /**
     * Banner.DeviceInfo variant. Only the generated builder type differs from the other methods;
     * the identifier, version and Build data are gathered the same way.
     */
    public Banner.DeviceInfo.Builder buildBannerDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        Banner.DeviceInfo.Builder diBuilder = Banner.DeviceInfo.newBuilder();
        // SystemVersion is rebuilt from Build on every call, though Build.MODEL and
        // Build.VERSION.RELEASE do not change while the process runs.
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }

    /**
     * StarShop.DeviceInfo variant. serializeStarShopParams attaches its result through setD of
     * StarShopParams.
     */
    public StarShop.DeviceInfo.Builder buildStarShopDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        StarShop.DeviceInfo.Builder diBuilder = StarShop.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }

    /**
     * TbLogin.DeviceInfo variant, gathering the same identifier, version and Build data as the
     * others.
     */
    public TbLogin.DeviceInfo.Builder buildTbLoginDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        TbLogin.DeviceInfo.Builder diBuilder = TbLogin.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }


    /**
     * TbSign.DeviceInfo variant, used by serializeTbSignParams. That message carries
     * caller-supplied open ids at its top level, while both open-id fields in this device block
     * stay empty.
     */
    public TbSign.DeviceInfo.Builder buildTbSignDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        TbSign.DeviceInfo.Builder diBuilder = TbSign.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }

    /**
     * Search.DeviceInfo variant. serializeSearchModel attaches its result through setD of
     * SearchModel.
     */
    public Search.DeviceInfo.Builder buildSearchDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        Search.DeviceInfo.Builder diBuilder = Search.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }
    /**
     * TbSearch.DeviceInfo variant, used by serializeTbSearchParams for TbSearchParams.
     */
    public TbSearch.DeviceInfo.Builder buildTbSearchDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        TbSearch.DeviceInfo.Builder diBuilder = TbSearch.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }
    /**
     * TkSearch.DeviceInfo variant, used by serializeTkSearchParams for TkSearchParams.
     */
    public TkSearch.DeviceInfo.Builder buildTkSearchDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        TkSearch.DeviceInfo.Builder diBuilder = TkSearch.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }

    /**
     * JumpUrl.DeviceInfo variant with the same identifier, version and fixed values.
     */
    public JumpUrl.DeviceInfo.Builder buildJumpUrlDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        JumpUrl.DeviceInfo.Builder diBuilder = JumpUrl.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }

    /**
     * TbSearchPlan.DeviceInfo variant with the same identifier, version and fixed values.
     */
    public TbSearchPlan.DeviceInfo.Builder buildTbSearchPlanDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        TbSearchPlan.DeviceInfo.Builder diBuilder = TbSearchPlan.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }

    /**
     * JumpPlan.DeviceInfo variant with the same identifier, version and fixed values.
     */
    public JumpPlan.DeviceInfo.Builder buildJumpPlanDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        JumpPlan.DeviceInfo.Builder diBuilder = JumpPlan.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }
    /**
     * BannerPlan.DeviceInfo variant with the same identifier, version and fixed values.
     */
    public BannerPlan.DeviceInfo.Builder buildBannerPlanDeviceInfo(Context context) {
        String imei = null;
        // As in every variant, the identifier is resolved fresh on each call, so it picks up the
        // IMEI once READ_PHONE_STATE has been granted.
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        BannerPlan.DeviceInfo.Builder diBuilder = BannerPlan.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }


    /**
     * Count.DeviceInfo variant. serializeCountParams attaches its result through setD of
     * CountParams.
     */
    public Count.DeviceInfo.Builder buildCountDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        Count.DeviceInfo.Builder diBuilder = Count.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        return diBuilder;
    }
    /**
     * Theme.DeviceInfo variant, used by serializeThemeParams for ThemeParams.
     */
    public Theme.DeviceInfo.Builder buildThemeDeviceInfo(Context context) {
        String imei = null;
        imei = DeviceUtil.getDeviceId(context) == null ? "" : DeviceUtil.getDeviceId(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Like every variant, this updates the shared appVersion as a side effect before using
            // it.
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //手机型号
        String phoneModel = Build.MODEL;
        //版本号
        String sysVersion = Build.VERSION.RELEASE;

        //设置设备信息
        Theme.DeviceInfo.Builder diBuilder = Theme.DeviceInfo.newBuilder();
        diBuilder.setUuID(imei)
                .setVersion(this.appVersion)
                .setTSOpenId("")
                .setTKTSOpenId("")
                .setSystemVersion("手机型号："+phoneModel+"版本号："+sysVersion)
                .setDeviceType(0)
                .setBaoType(this.baoType)
                .setBaoName("a")
                .setBaoQuDao("渠道");

        // Returned unbuilt, like the others; ThemeParams.Builder.setD builds it when the parent
        // message is assembled.
        return diBuilder;
    }
}
