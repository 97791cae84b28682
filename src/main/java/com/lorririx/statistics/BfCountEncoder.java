package com.lorririx.statistics;

import android.content.Context;
import android.util.Base64;

import com.lorririx.statistics.mycount.IMyCount;
import com.lorririx.statistics.util.BfCountUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes the ltype and log fields of an upload. With enc=1 a field is its UTF-8 bytes in
 * URL-safe Base64 without padding or line breaks (safe in a query as it stands); with enc=0 it is
 * URL-encoded with spaces as "%20".
 */
public final class BfCountEncoder {

    private static final BfCountEncoder instance = new BfCountEncoder();

    private BfCountEncoder() {
    }

    public static BfCountEncoder getInstance() {
        return instance;
    }

    public String encode(Context context, IMyCount count, String text) {
        if (text == null) {
            text = "";
        }
        try {
            if (BfCountUtils.getEncrypt(context) == 1) {
                return Base64.encodeToString(text.getBytes("UTF-8"),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
