/*
 * Supplies the per-device and per-app values a BfCount log carries, reads the pipeline's settings
 * from the app's meta-data, and performs one upload GET. userId and uuid are static and shared by
 * all callers. The uuid is read from or written to the "bfcount" preferences on the first call and
 * cached after that. getEncrypt picks which form BfCountEncoder produces, and sendUploadRequest
 * reduces an HTTP exchange to one of three result codes.
 */
package com.lorririx.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lorririx.statistics.BfCountConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Device and app fields of a BfCount log, its settings, and the upload request.
 */
public final class BfCountUtils {

    /** sendUploadRequest results. */
    public static final int UPLOAD_OK = 0;
    public static final int UPLOAD_API_ERROR = 1;
    public static final int UPLOAD_FAILED = 2;

    /**
     * Holds "" until setUserId runs, and setUserId stores null as "", so getUserId never returns
     * null.
     */
    private static String userId = "";
    private static String uuid;

    private BfCountUtils() {
    }

    public static void setUploadURL(String url) {
        // A null URL is stored as an empty string.
        BfCountConst.UPLOAD_URL = url == null ? "" : url;
    }

    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getUserId() {
        return userId;
    }

    /** A random id made once per install and kept in preferences. */
    public static synchronized String getUUID(Context context) {
        // Being synchronized, two first calls can't create two ids; later calls return the cached
        // value without reading preferences.
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences("bfcount", Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                // apply saves in the background, but the field already holds the id, so this
                // process uses the same one either way.
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    /** The device id is not readable by apps, so this is empty. */
    public static String getIMEI(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is returned as an empty string.
        return id == null ? "" : id;
    }

    /** The MAC address is not readable by apps, so this is empty. */
    public static String getMac(Context context) {
        return "";
    }

    public static String getMtype() {
        return Build.MODEL;
    }

    public static String getOS() {
        return "android " + Build.VERSION.RELEASE;
    }

    public static String getVersion(Context context) {
        try {
            // versionName can be null when the manifest sets none; that case and a missing package
            // both give "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The product the logs belong to: the app's package name. */
    public static String getGid(Context context) {
        return context.getPackageName();
    }

    /** "wifi", "mobile", another network's type name, or "none". */
    public static String getUnet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network falls through to "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Any other type returns the system's type name in lower case, such as "ethernet".
        return info.getTypeName().toLowerCase();
    }

    public static String getAppkey(Context context) {
        Object value = metaData(context, BfCountConst.META_APPKEY);
        // Meta-data values can be numbers; String.valueOf turns an integer 123 into "123".
        return value == null ? "" : String.valueOf(value);
    }

    public static int getEncrypt(Context context) {
        Object value = metaData(context, BfCountConst.META_ENCRYPT);
        // Only a value that reads "0" turns encoding off, whether it was set as the integer 0 or
        // the string "0"; a missing entry, 1 or anything else gives 1.
        return value == null ? 1 : ("0".equals(String.valueOf(value)) ? 0 : 1);
    }

    private static Object metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // The bundle is null when the app declares no meta-data.
            return meta == null ? null : meta.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * GETs one upload URL. UPLOAD_OK when the server answers errno 10000, UPLOAD_API_ERROR when it
     * answers another errno (or an answer that is not the envelope), UPLOAD_FAILED when there is
     * no answer or a non-2xx status.
     */
    public static int sendUploadRequest(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read limits; a timeout lands in the generic catch as
            // UPLOAD_FAILED.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            // Example: 204 passes, since 204 / 100 = 2, while 301 or 500 return before the body is
            // read. A 2xx with an empty body fails JSON parsing and gives UPLOAD_API_ERROR.
            if (status / 100 != 2) {
                StatisticLogHelper.w("BfCount", "upload status " + status);
                return UPLOAD_FAILED;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(out.toString("UTF-8"));
            // optInt gives 0 when errno is missing or not a number, so such an answer counts as
            // UPLOAD_API_ERROR.
            return answer.optInt("errno") == BfCountConst.ERRNO_OK ? UPLOAD_OK : UPLOAD_API_ERROR;
        } catch (JSONException e) {
            // This is caught before Exception, so a body that is not JSON counts as an API error
            // and not as a failed upload.
            return UPLOAD_API_ERROR;
        } catch (Exception e) {
            StatisticLogHelper.w("BfCount", "upload failed: " + e);
            return UPLOAD_FAILED;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a bad status.
                conn.disconnect();
            }
        }
    }
}
