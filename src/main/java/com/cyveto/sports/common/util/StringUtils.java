/*
 * String helpers: colouring the first match of a substring, an empty check, an uppercase hex MD5
 * digest of UTF-8 text, and turning empty or the literal "null" into "". The methods are
 * independent and keep no state.
 */
package com.cyveto.sports.common.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.cyveto.coplay.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {

    public static SpannableString highlightText(Context context, String text, String highlight) {
        SpannableString ss = null;
        // Empty or null text yields null, not an empty span.
        if (TextUtils.isEmpty(text)) {

        } else {
            ss = new SpannableString(text);
            if (TextUtils.isEmpty(highlight) || TextUtils.isEmpty(highlight)) {

            } else {
                // Only the first occurrence is coloured: in "abcbc" with "bc", z is 1 and next is
                // 3, so the span covers indices 1–2.
                int z = text.indexOf(highlight);
                int next = z + highlight.length();
                // A missing match gives z of -1 and leaves the text uncoloured.
                if (z >= 0) {
                    ForegroundColorSpan what = new ForegroundColorSpan(context.getResources().getColor(R.color._fa2925));
                    ss.setSpan(what, z, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ss;
    }

    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0) ? true : false;
    }

    public static String md5(String string) {
        byte[] hash = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        hash = digest.digest();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Each byte is masked to 0–255 before conversion. Values below 16 give one hex digit
            // and get a leading zero, so 0x0A becomes "0a" and every byte adds two characters.
            if (Integer.toHexString((0xFF & hash[i])).length() == 1) {
                hex.append("0").append(Integer.toHexString((0xFF & hash[i])));
            } else {
                hex.append(Integer.toHexString(0xFF & hash[i]));
            }
        }
        // A 16-byte MD5 digest yields 32 uppercase hex characters.
        return hex.toString().toUpperCase();

    }

    public static String nullToEmpty(String value) {
        // Null, "" and the literal text "null" all become "".
        return TextUtils.isEmpty(value) || "null".equals(value) ? "" : value;
    }

}
