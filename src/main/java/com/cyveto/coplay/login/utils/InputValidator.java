/*
 * Static checks on password strings: one needs at least six characters of any kind, the other
 * eight to twenty letters, digits or underscores; both return false for null or empty input.
 */
package com.cyveto.coplay.login.utils;

import android.text.TextUtils;

public final class InputValidator {
    /**
     * 判断密码长度是否符合要求
     */
    public static boolean isValidPasswordLength(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 6) {
            return true;
        }
        return false;
    }

    // 由数字、字母或下划线组成, 8-20位
    public static boolean isValidPassword(String str) {
        if (!TextUtils.isEmpty(str) && str.matches("^\\w{8,20}$")) {
            return true;
        }
        return false;
    }



}
