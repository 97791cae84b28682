package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry): events and page
 * pauses/resumes are recorded in memory instead of being sent to Umeng.
 */
public class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static boolean activityDurationTrack = true;

    public static void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    public static void onEvent(Context context, String label) {
        events.add(label);
    }

    public static void onEvent(Context context, String label, String param) {
        events.add(label + ":" + param);
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    /** The events recorded so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
