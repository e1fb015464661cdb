/*
 * Supplies a device identifier for request payloads, and a permission check that works on both
 * sides of the Android 6.0 runtime-permission change. getDeviceId falls through three sources. It
 * uses hasPermission to decide whether the IMEI may be read, then tries the first line of a
 * network interface address file, then ANDROID_ID. Both methods are static and keep no state.
 */
package com.xk.span.zutuan.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DeviceUtil {
    /**
     * On API 23 and above it calls Context.checkSelfPermission through reflection; below that it
     * asks PackageManager for the permission granted at install time. A reflection failure gives
     * false, because hasPermission starts false and the empty catch leaves it unchanged.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0才用动态权限
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method checkSelfPermission = contextClass.getMethod("checkSelfPermission", String.class);
                // invoke returns an Integer, which the cast unboxes. Any reflection or security
                // failure jumps to the catch below.
                int result = (int) checkSelfPermission.invoke(context, permission);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                }
            } catch (Exception e) {

            }
        } else {
            //6.0以下 检查安装时授予的权限
            int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            if (result == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * 获取设备标识：优先 IMEI，其次 MAC 地址，最后 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        // An exception anywhere in the outer try sends control to the final catch, and the method
        // then returns null rather than a partial result.
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String imei = null;
        String mac = null;
        JSONObject json = null;
        try {
            json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the IMEI stays null, and the MAC or ANDROID_ID is used
            // instead.
            if (hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                imei = tm.getDeviceId();
            }
            String macpath = "/sys/class/net/wlan0/address";
            // wlan0 is tried first and eth0 only if the wlan0 file is missing. If eth0 is missing
            // too, mac stays null and ANDROID_ID is tried.
            try {
                fileReader = new FileReader(macpath);
            } catch (FileNotFoundException e) {
                macpath = "/sys/class/net/eth0/address";
                try {
                    fileReader = new FileReader(macpath);
                } catch (FileNotFoundException e2) {
                }
            }
            if (fileReader != null) {
                try {
                    bufferedReader = new BufferedReader(fileReader, 1024);
                    // Only the first line of the address file is kept. For an empty file readLine
                    // returns null, so mac stays null and the next source is tried.
                    mac = bufferedReader.readLine();
                } catch (IOException e) {

                } finally {
                    try {
                        if (fileReader != null) {
                            fileReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            json.put("mac", mac);
            // TextUtils.isEmpty treats null and empty alike, so an empty IMEI also falls through
            // to the MAC, and an empty MAC falls through to ANDROID_ID.
            if (TextUtils.isEmpty(imei)) {
                imei = mac;
            }
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
