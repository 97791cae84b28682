/*
 * Stand-in for Umeng analytics' MobclickAgent: events and page resume/pause are recorded in
 * memory (getEvents) instead of being sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<>();
    private static boolean activityDurationTrack = true;

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + ":" + label);
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            record("resume:" + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            record("pause:" + context.getClass().getSimpleName());
        }
    }

    private static synchronized void record(String event) {
        events.add(event);
    }

    /** The recorded events in order, "id" or "id:label". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
