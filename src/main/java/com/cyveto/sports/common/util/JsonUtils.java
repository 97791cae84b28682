/*
 * Readers that take a value from an org.json JSONObject or fall back to a fixed default, plus two
 * ways to turn a map into JSON text. Each reader returns its default for an empty key, a null
 * object or a missing key. It also returns the default when the stored value has the wrong type,
 * in which case the JSONException goes to LogUtils.
 */
package com.cyveto.sports.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * 从JSONObject中读取一个JSONArray
     */
    public static JSONArray optJsonArray(JSONObject jsonObj, String attrName) {
        JSONArray jsonArray = null;
        if (TextUtils.isEmpty(attrName) || jsonObj == null || !jsonObj.has(attrName)) {
            return jsonArray;
        }
        try {
            jsonArray = jsonObj.getJSONArray(attrName);
        } catch (JSONException e) {
            LogUtils.logException("ValueTAG.exception", e);
        }
        return jsonArray;
    }

    /**
     * 从JSONObject中读取一个JSONObject
     */
    public static JSONObject optJsonObject(JSONObject jsonObj, String attrName) {
        JSONObject jsonObject = null;   //NOSONAR
        if (TextUtils.isEmpty(attrName) || jsonObj == null || !jsonObj.has(attrName)) {
            return jsonObject;
        }
        try {
            jsonObject = jsonObj.getJSONObject(attrName);
        } catch (JSONException e) {
            LogUtils.logException("ValueTAG.exception", e);
        }
        return jsonObject;
    }

    /**
     * 从JSONObject中读取一个String
     */
    public static String optString(JSONObject jsonObj, String attrName) {
        String attrVal = "";
        if (TextUtils.isEmpty(attrName) || jsonObj == null || !jsonObj.has(attrName)) {
            return attrVal;
        }
        try {
            attrVal = jsonObj.getString(attrName);
        } catch (JSONException e) {
            LogUtils.logException("ValueTAG.exception", e);
        }
        return attrVal;
    }

    /**
     * 从JSONObject中读取一个int类型值
     */
    public static int optInt(JSONObject jsonObj, String key) {
        if (TextUtils.isEmpty(key) || jsonObj == null || !jsonObj.has(key)) {
            return 0;
        }
        int data = 0;
        try {
            // getInt converts where it can: a numeric string such as "12" gives 12 and a double
            // such as 3.7 is truncated to 3; the default 0 cannot be told apart from a stored 0.
            data = jsonObj.getInt(key);
        } catch (JSONException e) {
            LogUtils.logException("ValueTAG.exception", e);
        }
        return data;
    }

    /**
     * 从JSONObject中读取一个long类型值
     */
    public static long optLong(JSONObject jsonObj, String key) {
        if (TextUtils.isEmpty(key) || jsonObj == null || !jsonObj.has(key)) {
            // Missing values give -1 here, unlike the 0 returned by optInt.
            return -1;
        }
        long data = -1;
        try {
            data = jsonObj.getLong(key);
        } catch (JSONException e) {
            LogUtils.logException("ValueTAG.exception", e);
        }
        return data;
    }

    public static String toGsonString(Map<String, Object> data) {
        String string = null;
        // data must not be null, since size is called on it directly; an empty map yields null
        // rather than "{}".
        if (data.size() == 0) return string;
        Gson gson = new Gson();
        string = gson.toJson(data);
        return string;
    }

    public static String toJsonObjectString(Map<String, Object> data) {
        String string = null;//NOSONAR
        // Null and empty maps both give null; otherwise a JSONObject is built from the entries and
        // String.valueOf yields its compact JSON text.
        if (data == null || data.size() == 0) return string;
        JSONObject json = new JSONObject(data);
        return String.valueOf(json);
    }
}
