package com.xk.span.zutuan.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Wraps a web URL into the Taobao app's navigation deep link (same prefix as JumpHelper's taobaoNavUrl).
 */
public class TaobaoUrlConverter {
    private static final String TAOBAO_NAV_URL =
            "taobao://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&bootImage=0&h5Url=";

    public TaobaoUrlConverter() {
    }

    public String convert(String url) {
        try {
            return TAOBAO_NAV_URL + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return TAOBAO_NAV_URL + url;
        }
    }
}
