/*
 * Routes an app launch from the MobLink share SDK to a screen chosen by the last path segment, and
 * reports whether it did.
 */
package com.cyveto.coplay.helper;

import android.content.Context;

import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.util.LogUtils;

import java.util.HashMap;

/**
 * 从shareMob SDK中拉起app的路由操作
 */
public final class MobLinkRouter {

    /**
     * 按 MobLink 路径的最后一段跳转到对应页面
     *
     * @return 是否已处理
     */
    public static boolean handleMobLink(Context context, String activityClass, HashMap<String, Object> params) {
        try {
            LogUtils.error("startByMobLink", "MobLink jdoe path = " + activityClass + "," + params.toString());
            // Keeps the text after the last slash, e.g. "/app/user" becomes "user"; a path without
            // a slash is used whole.
            activityClass = activityClass.substring(activityClass.lastIndexOf("/") + 1);
            if ("h5".equals(activityClass)) {
                String url = (String) params.get("url");
                // The title stays empty when the key is absent.
                String title = "";
                if (params.containsKey("title")) {
                    title = (String) params.get("title");
                }

                WebActivity.start(context, new WebViewItem(url, title));
                return true;
            } else if ("user".equals(activityClass)) {
                // id must be a numeric string; a missing or non-numeric id throws, is caught, and
                // the method returns false.
                long exid = Long.parseLong((String) params.get("id"));
                AnchorDetailActivity.start(context, exid);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Segments other than h5 and user fall through to false.
        return false;
    }
}
