package com.xk.span.zutuan.util;

/**
 * Current time source (milliseconds since the epoch).
 */
public class TimeUtil {
    public static long now() {
        return System.currentTimeMillis();
    }
}
