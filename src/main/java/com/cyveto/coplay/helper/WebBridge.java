/*
 * Links web pages to native screens and WebView state. dispatchJsonAction reads a message with a
 * type and a data object, and from the hosting fragment's activity opens a web page, an anchor's
 * detail screen or the order screen. syncCookies resets the WebView cookies and writes token, app
 * version and device id cookies for the service host, so pages loaded there can identify the user
 * and device.
 */
package com.cyveto.coplay.helper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.util.DeviceUtils;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.PackageUtils;

import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {

    private static final String TAG = WebBridge.class.getSimpleName();

    /**
     * Does nothing unless the fragment is attached and has an activity. Malformed JSON or a
     * missing type or data throws JSONException to the caller, errors while building or starting a
     * screen are caught and printed, and unknown types are ignored.
     */
    public static void dispatchJsonAction(Fragment fragment, String json) throws JSONException {
        if(fragment == null || !fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject(json);
        String type = jsonObject.getString("type");
        // getJSONObject throws when data is missing or not an object.
        JSONObject objectData = jsonObject.getJSONObject("data");
        if("news".equals(type)){
            FragmentActivity activity = fragment.getActivity();
            if(objectData != null) {
                try {
                    String url = JsonUtils.optString(objectData, "url");
                    WebViewItem webViewItem = new WebViewItem();
                    webViewItem.setUrl(url);
                    WebActivity.start(activity, webViewItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if("ex_user".equals(type)){
            FragmentActivity activity = fragment.getActivity();
            if(objectData != null) {
                try {
                    long expertId = JsonUtils.optLong(objectData, "id");
                    AnchorDetailActivity.start(activity, expertId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if("order".equals(type)){
            FragmentActivity activity = fragment.getActivity();
            if(objectData != null) {
                try {
                    PayParamsItem paramsItem = new PayParamsItem();
                    paramsItem.setAnchorId(JsonUtils.optLong(objectData, "anchor_id"));
                    paramsItem.setName(JsonUtils.optString(objectData, "name"));
                    paramsItem.setImageUrl(JsonUtils.optString(objectData, "image"));
                    // The skill text is skill followed directly by option, with no separator.
                    paramsItem.setSkill(JsonUtils.optString(objectData, "skill") + JsonUtils.optString(objectData, "option"));
                    paramsItem.setSkillId(JsonUtils.optLong(objectData, "skill_id"));
                    paramsItem.setNum(JsonUtils.optInt(objectData, "quantity"));
                    paramsItem.setArea(JsonUtils.optString(objectData, "partition"));
                    // Option and partition ids are read as longs and turned into strings by
                    // concatenation.
                    paramsItem.setSkillOptionId(""+JsonUtils.optLong(objectData, "skill_option_id"));
                    paramsItem.setSkillPartitionId(""+JsonUtils.optLong(objectData, "skill_partition_id"));
                    paramsItem.setNickname(JsonUtils.optString(objectData, "nick_name"));
                    paramsItem.setUnit(JsonUtils.optString(objectData, "unit"));
                    PlaceOrderActivity.start(activity, paramsItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any existing cookie for the service URL causes removeAllCookie, which clears every cookie in
     * the WebView store, not only this host's.
     */
    public static void syncCookies(Context context, boolean needSaveToken) {
        try {
            // The sync manager must exist before the getInstance().sync() calls below.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieVal = cookieManager.getCookie("http://service.example/");
            if(cookieVal != null) {
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }

            // The token cookie is written only when asked; otherwise web pages see no token after
            // the clear above.
            if(needSaveToken) {
                String token = LoginHelper.getLoginValue("user_token");
                String cookie = String.format("coplay_utoken=%s", token);
                setCookie(cookieManager, cookie);
            }

            // Carries the app's version name, read from the package.
            String versionCode = String.format("coplay_version=%s", PackageUtils.getVersionName(context, context.getPackageName()));
            setCookie(cookieManager, versionCode);

            String deviceId = String.format("coplay_cid=%s", DeviceUtils.getDeviceId(context));
            setCookie(cookieManager, deviceId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a domain attribute holding the URL-encoded host, sets the cookie keyed by the bare
     * host and syncs after each cookie. Example: "coplay_cid=abc" becomes
     * "coplay_cid=abc;domain=service.example".
     */
    private static void setCookie(CookieManager cookieManager, String cookie) {
        String domain = URI.create("http://service.example/").getHost();
        cookie += String.format(";domain=%s", URLEncoder.encode(domain));
        cookieManager.setCookie(domain, cookie);
        CookieSyncManager.getInstance().sync();
    }
}
