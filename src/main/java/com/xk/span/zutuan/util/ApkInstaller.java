/*
 * Downloads the file at a URL with a blocking OkHttp call into the app's external files directory,
 * or its cache directory when that is unavailable. It then opens the file with an ACTION_VIEW
 * intent typed as an APK. I/O errors, bad URLs, non-success replies and a failed activity start
 * are logged and end install quietly.
 */
package com.xk.span.zutuan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the update APK (blocking; call from a worker thread) and hands it to the system installer.
 */
public class ApkInstaller {
    private static final String TAG = "ApkInstaller";
    private static final String APK_NAME = "zutuan.apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static void install(String url, Context context) {
        File apk;
        try {
            apk = download(url, context);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: an empty or malformed URL.
            Log.e(TAG, "download failed: " + url, e);
            return;
        }
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_MIME);
        // Needed because the context may not be an activity; starting an activity from a
        // non-activity context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // No installer, or file:// URIs refused on Android 7+ (the manifest declares no FileProvider).
            Log.e(TAG, "cannot start installer", e);
        }
    }

    private static File download(String url, Context context) throws IOException {
        Request request = new Request.Builder().get().url(url).build();
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // A non-2xx reply or a missing body gives null, which install treats as a silent stop.
            if (!response.isSuccessful() || body == null) {
                Log.e(TAG, "download failed: HTTP " + response.code());
                return null;
            }
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getCacheDir();
            }
            // The name is the same every time, so a new download overwrites the previous APK.
            File apk = new File(dir, APK_NAME);
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(apk);
            // If the copy throws, the partial file stays on disk and the IOException reaches
            // install, which logs it.
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return apk;
        } finally {
            // Closing the response also releases the body stream, on success and on failure alike.
            response.close();
        }
    }
}
