/*
 * Static helpers for the playback UI: millisecond-to-clock formatting for progress labels,
 * choosing a definition from a list by a remembered title, and lazy inflation of ViewStub layouts.
 * selectedTitle and hdCloudEnabled are static, so values set through their setters are shared by
 * every caller in the process. setSelectedTitle must be called before pickDefinition for a match
 * to be possible.
 */
package com.cyveto.coplay.cloud.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;

import com.cyveto.coplay.bean.DefinitionDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public final class CloudUtils {

    public static String DOMAIN_UA_KEY = "domain_ua_json";

    public static int dpToPx(Context context, float dpValue) {
        if (context == null) { return 0; }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

    public static String formatTime(long time) {
        // Zero and negative times both show 00:00.
        if (time <= 0) {
            return "00:00";
        }

        // Formatting in GMT makes the millisecond value read as an elapsed duration. Hours appear
        // only from 3,600,000 ms: 3,725,000 gives 01:02:05, while 65,000 gives 01:05.
        long h = time / 1000 / 3600;
        SimpleDateFormat format;
        if (h > 0) {
            format = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
        } else {
            format = new SimpleDateFormat("mm:ss", Locale.CHINESE);
        }
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(time);
    }

    public static DefinitionDisplay pickDefinition(ArrayList<DefinitionDisplay> definitions) {
        if (definitions == null || definitions.size() == 0) { return null; }

        DefinitionDisplay selected = null;
        DefinitionDisplay display = null;
        // Returns the first entry whose title equals the remembered selectedTitle, and a null
        // selectedTitle never matches. Example: with titles A, B, C and no match, selected ends as
        // A and display ends as C.
        for (int i = 0; i < definitions.size(); i++) {
            display = definitions.get(i);
            if (selectedTitle != null && selectedTitle.equals(display.getTitle())) {
                return display;
            }

            if (selected == null) {
                selected = display;
            }
        }
        // 未匹配到已选清晰度时：API 22 及以上返回第一项，否则返回最后一项
        return Build.VERSION.SDK_INT >= 22 ? selected : display;
    }


    private static String selectedTitle;

    public static void setSelectedTitle(String selectedTitle) {
        CloudUtils.selectedTitle = selectedTitle;
    }

    /**
     * 懒加载布局
     *
     * @param rootView 父布局
     * @param stub_id ViewStub id
     * @param real_id 子布局 id
     * @return 可见的子布局，找不到时返回 null
     */
    public static View findOrInflate(View rootView, int stub_id, int real_id) {

        if (rootView == null) { return null; }

        // Looking up the real id first means later calls return the layout that is already
        // inflated instead of inflating the stub again.
        View real = rootView.findViewById(real_id);
        if (real == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(stub_id);
            if (stub != null) {
                real = stub.inflate();
            }
        }
        if (real != null) {
            real.setVisibility(View.VISIBLE);
        }
        return real;

    }

    private static boolean hdCloudEnabled;

    public static boolean getHdCloudEnabled() {
        return CloudUtils.hdCloudEnabled;
    }

    public static void setHdCloudEnabled(boolean hdCloudEnabled) {
        CloudUtils.hdCloudEnabled = hdCloudEnabled;
    }

}
