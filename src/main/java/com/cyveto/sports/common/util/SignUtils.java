/*
 * Builds a request signature from a parameter map and a salt read from preferences.
 */
package com.cyveto.sports.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class SignUtils {

    /**
     * 参数签名: 按key排序拼接非空参数, 加上salt后取md5并转小写
     */
    public static String signParams(Map<String, Object> params, String salt) {
        // Keys are sorted in natural String order; the key s and empty values are skipped, but
        // null values become the text null and are kept. For {b=2, a=1, s=x, c=""} and salt K the
        // hashed string is a=1&b=2&salt=K; an empty map hashes &salt=K, and any exception leaves
        // the result "".
        SortedSet<String> raw = new TreeSet<>(params.keySet());
        String str = "";
        String md5 = "";
        try {
            for (String key : raw) {
                String value = String.valueOf(params.get(key));
                if(!TextUtils.isEmpty(value)&&!key.equals("s")) {
                    str += key + "=" + value + "&";
                }
            }
            if (str.length() > 0 && str.charAt(str.length() - 1) == '&') {
                str = str.substring(0, str.length() - 1);
            }
            str+= "&salt=" + salt;
            md5 = StringUtils.md5(str).toLowerCase();
            LogUtils.debug("ParamSUtil", "机密后=" + md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String getSalt(Context context){
        String salt = PrefsUtil.getString(context.getApplicationContext(), "salt");
        return salt;
    }

}
