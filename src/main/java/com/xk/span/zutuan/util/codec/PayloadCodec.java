package com.xk.span.zutuan.util.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Decodes the Base64-encoded URLs handed out by the server into plain UTF-8 text.
 */
public class PayloadCodec {

    /** Null gives "". */
    public static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        return new String(Base64.decode(encoded.trim(), Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
