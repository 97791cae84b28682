/*
 * Time helpers for chat: a clock in seconds, pattern formatting in the default time zone,
 * whole-year age, and labels for chat timestamps.
 */
package com.cyveto.coplay.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具: 一个时钟(秒)和一个格式化方法
 */
public final class TimeUtils {

    /**
     * 当前时间, 单位秒(与服务器的时间戳一致)
     */
    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * 按pattern格式化毫秒时间
     */
    public static String formatTime(long millis, String pattern) {
        // A new formatter is built on each call.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 由生日(毫秒)计算周岁
     */
    public static int getAge(long birthMillis) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one when this year's birthday has not come yet. For example, born 10 March
        // 2000 and checked on 9 March 2024 gives 24 - 1 = 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A future birth date would give a negative age, so it becomes 0.
        return Math.max(age, 0);
    }

    /**
     * 聊天时间(秒): 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd HH:mm"
     */
    public static String getChatTimeStr(long seconds) {
        // Timestamps arrive in seconds and are turned into milliseconds for Calendar.
        long millis = seconds * 1000L;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return formatTime(millis, "yyyy-MM-dd HH:mm");
        }
        // Day-of-year only works within one year. A message from 31 December seen on 1 January has
        // already taken the full-date branch above, and a future time gives a negative value that
        // falls through to "MM-dd HH:mm".
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return formatTime(millis, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + formatTime(millis, "HH:mm");
        }
        return formatTime(millis, "MM-dd HH:mm");
    }
}
