/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hexadecimal.
 */
package com.cyveto.sports.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5计算工具类
 */
public final class Md5Utils {


    //16进制字符表
    private static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    public static final String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            // Null or empty input gives "" rather than a digest.
            return "";
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            // If MD5 or UTF-8 is unavailable, the input is returned unchanged instead of a hash.
            return string;
        }

        try {
            byte[] bs = digest.digest(string.getBytes("utf8"));
            StringBuilder buffer = new StringBuilder(bs.length << 1);
            for (int i = 0; i < bs.length; ++i) {
                // Each byte becomes two hex digits, high nibble first; the & 0xf drops the sign
                // bits of negative bytes, so byte 0xA7 gives a then 7, and the 16-byte digest
                // yields 32 characters.
                buffer.append(Character.forDigit(bs[i] >> 4 & 0xf, 16));
                buffer.append(Character.forDigit(bs[i] & 0xf, 16));
            }
            string = buffer.toString();
        } catch (UnsupportedEncodingException e) {
            return string;
        }

        return string;
    }


}
