/*
 * Turns request parameters into protobuf byte arrays ready to send. Each static method assembles
 * one message from its arguments, values from the shared AppConfig, and a device-info block from a
 * new DeviceInfoFactory, then encodes it to bytes. The static context and config are set only by
 * the Context constructor, so one instance must be built that way before any method runs; until
 * then both are null. The no-argument constructor leaves them as they are.
 */
package com.xk.span.zutuan.request;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.xk.span.zutuan.model.Count;
import com.xk.span.zutuan.model.Search;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.StarShop;
import com.xk.span.zutuan.model.TbSearch;
import com.xk.span.zutuan.model.TbSign;
import com.xk.span.zutuan.model.Theme;
import com.xk.span.zutuan.model.TkSearch;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.IpAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RequestParamSerializer {

    /**
     * Shared by all static methods and replaced each time the Context constructor runs, so the
     * last Context passed is the one used.
     */
    public static Context context;

    /**
     * Source of firstPid, baoToken, tkId, notShowAll and apiType for the messages. A new AppConfig
     * is created on every Context construction.
     */
    public static AppConfig config;

    public RequestParamSerializer(Context c) {
        RequestParamSerializer.context = c;
        RequestParamSerializer.config = new AppConfig(c);
    }

    public RequestParamSerializer() {
    }


    /**
     * page, pd, cat, order and filter come from the caller, and the account fields come from
     * config. For example, page 2 with filter 1 sets Page 2 and Filter 1, while FirstPid and
     * BaoToken take whatever AppConfig loaded.
     */
    public static byte[] serializeShopInfoParams(int page, int pd, int cat, int order, int filter) {
        ShopInfor.ShopInfoParams params = ShopInfor.ShopInfoParams.newBuilder()
                .setPage(page)
                .setPd(pd)
                .setCat(cat)
                .setOrder(order)
                .setFilter(filter)
                .setFirstPid(config.firstPid)
                .setBaoToken(config.baoToken)
                .setTkId(config.tkId)
                .setNotShowAll(config.notShowAll)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildShopInfoDeviceInfo(context))
                .build();
        // writeTo declares IOException, so the catch is required. With an in-memory stream the
        // returned array holds the full encoded message.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
    /**
     * Parameter names differ from the fields they fill: filter is written to Order and catId to
     * CatEnum, and no Filter field is set.
     */
    public static byte[] serializeStarShopParams(int page, int midType, int outId, int filter, int catId) {
        StarShop.StarShopParams params = StarShop.StarShopParams.newBuilder()
                .setPage(page)
                .setMidType(midType)
                .setOutId(outId)
                .setFirstPid(config.firstPid)
                .setBaoToken(config.baoToken)
                .setTkId(config.tkId)
                .setNotShowAll(config.notShowAll)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildStarShopDeviceInfo(context))
                .setOrder(filter)
                .setCatEnum(catId)
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
    /**
     * Sends only apiType from config, with none of the account fields. key, page and order come
     * from the caller.
     */
    public static byte[] serializeSearchModel(String key, int page, int order) {
        Search.SearchModel params = Search.SearchModel.newBuilder()
                .setKey(key)
                .setPage(page)
                .setOrder(order)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildSearchDeviceInfo(context))
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
    /**
     * pid comes from the caller rather than from config.firstPid. apiType is the only config value
     * sent.
     */
    public static byte[] serializeTbSearchParams(String key, int page, String pid) {
        TbSearch.TbSearchParams params = TbSearch.TbSearchParams.newBuilder()
                .setKey(key)
                .setPage(page)
                .setPid(pid)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildTbSearchDeviceInfo(context))
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
    /**
     * Carries just the key, page, apiType and device block, with no pid or account fields.
     */
    public static byte[] serializeTkSearchParams(String key, int page) {
        TkSearch.TkSearchParams params = TkSearch.TkSearchParams.newBuilder()
                .setKey(key)
                .setPage(page)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildTkSearchDeviceInfo(context))
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
    /**
     * Sends only the theme id, apiType and device info.
     */
    public static byte[] serializeThemeParams( int id) {
        Theme.ThemeParams params = Theme.ThemeParams.newBuilder()
                .setThemeId(id)
                .setApiType(config.apiType)
                .setD(new DeviceInfoFactory().buildThemeDeviceInfo(context))
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
    /**
     * Unlike serializeShopInfoParams, this method takes the account fields from its arguments, not
     * from config; only apiType is read from config. tkItemFilter is passed through as raw bytes.
     */
    public static byte[] serializeCountParams(long firstPid, String baoToken, int tkId, int notShowAll, ByteString tkItemFilter) {

        Count.CountParams params = Count.CountParams.newBuilder()
                .setFirstPid(firstPid)
                .setBaoToken(baoToken)
                .setTkId(tkId)
                .setNotShowAll(notShowAll)
                .setApiType(config.apiType)
                .setTkItemFilter(tkItemFilter)
                .setD(new DeviceInfoFactory().buildCountDeviceInfo(context))
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
    /**
     * openid and wxid fill OpenId and WxOpenId, the client IP from IpAddress.getIpAddress fills
     * Ip, and config.baoToken is sent as UserToken.
     */
    public static byte[] serializeTbSignParams(String openid, String wxid) {

        TbSign.TbSignParams params = TbSign.TbSignParams.newBuilder()
                .setOpenId(openid)
                .setWxOpenId(wxid)
                .setD(new DeviceInfoFactory().buildTbSignDeviceInfo(context))
                .setIp(IpAddress.getIpAddress())
                .setApiType(config.apiType)
                .setUserToken(config.baoToken)
                .build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            params.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
}
