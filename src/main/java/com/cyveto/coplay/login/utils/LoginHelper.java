/*
 * Keeps the signed-in user's session values as string keys in LoginPrefs, with an in-memory map in
 * front that getLoginValue fills on first read and saveLoginValue updates on each write.
 * saveTokenItem writes the profile, tokens, salt and sig, then starts IM login, reports the push
 * token and posts BoolHolder(true) on EventBus. logout undoes this: it removes third-party
 * accounts, clears the prefs and the map, logs out of IM and posts BoolHolder(false). autoLogin
 * posts the stored user id and refresh token to the server and, on errno 10000, replaces the
 * stored tokens. The class also has a helper that picks the bind page and a spinning loading
 * image.
 */
package com.cyveto.coplay.login.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenInfo;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.common.callback.NetCallbacks.BoolHolder;
import com.cyveto.coplay.common.callback.NetCallbacks.NullCallback;
import com.cyveto.coplay.login.FinishDataActivity;
import com.cyveto.coplay.login.TelephoneBindActivity;
import com.cyveto.coplay.login.bean.AutoLoginItem;
import com.cyveto.coplay.push.PushManager;
import com.cyveto.coplay.timchat.IMLoginManager;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.net.NetClient;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class LoginHelper {

    /**
     * This map is synchronized. A key stays cached after its first read, even as "" for a
     * missing key, until logout clears the map.
     */
    private static Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Counts as logged in only when token, id and name are all non-empty. A key never saved reads
     * as "" through getLoginValue, so any unsaved field means logged out.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getLoginValue("user_token"))
            && !TextUtils.isEmpty(getLoginValue("user_id"))
            && !TextUtils.isEmpty(getLoginValue("user_name"));
    }

    public static void logout() {
        // Prefs are cleared before the map. A read between the two steps can still get a cached
        // value, but after cache.clear every read goes back to the emptied prefs and gets "".
        ThirdLoginUtil.removeAllAccounts();
        LoginPrefs.getInstance().clear();
        // This flag lives in the PrefsUtil store, which LoginPrefs.clear does not reach, so it is
        // reset here on its own.
        PrefsUtil.saveBoolean(App.getContext(),"activity_has_show_login",false);
        // Without this the map would keep serving the old token, id and name, and isLoggedIn would
        // stay true.
        cache.clear();

        IMLoginManager.getInstance().logout();//退出im登录

        // Listeners get false when the session ends; saveTokenItem posts true.
        EventBus.getDefault().post(new BoolHolder(false));

    }

    public static void saveLoginValue(String key, String value) {
        // Prefs are written with a synchronous commit before the map is updated, so the value is
        // on disk by the time any reader can see it in the map.
        LoginPrefs.getInstance().putString(key, value);
        cache.put(key, value);
    }

    public static String getLoginValue(String key) {
        String value;
        // Locks the map itself, the same monitor Collections.synchronizedMap uses. The containsKey
        // check and the put then act as one step, so two threads cannot both miss and both load
        // the same key.
        synchronized (cache) {
            if (cache.containsKey(key)) {
                value = cache.get(key);
            } else {
                value = LoginPrefs.getInstance().getString(key, "");
                cache.put(key, value);
            }
        }
        return value;
    }


    /**
     * 保存用户信息
     */
    public static void saveUserInfo(TokenInfo info) {
        // A null info is ignored. Writes the same eleven profile keys as saveTokenItem but leaves
        // the tokens, salt and sig alone, then posts a NullCallback on EventBus. Numbers are
        // stored as text, for example an id of 42 becomes "42".
        if (null != info) {
            LoginHelper.saveLoginValue("user_id", String.valueOf(info.getId()));
            LoginHelper.saveLoginValue("user_name", info.getName());
            LoginHelper.saveLoginValue("user_avatar", info.getAvatar());
            LoginHelper.saveLoginValue("user_birthday", String.valueOf(info.getBirthday()));
            LoginHelper.saveLoginValue("user_sex", info.getGender());
            LoginHelper.saveLoginValue("user_brief", info.getBrief());
            LoginHelper.saveLoginValue("value_coins", String.valueOf(info.getCoins()));
            LoginHelper.saveLoginValue("value_coupon", String.valueOf(info.getCoupon()));
            LoginHelper.saveLoginValue("value_role", String.valueOf(info.getRole()));
            LoginHelper.saveLoginValue("value_identify", String.valueOf(info.getIdentified()));
            LoginHelper.saveLoginValue("value_reason", info.getReason());
            EventBus.getDefault().post(new NullCallback());

        }
    }

    public static void saveTokenItem(TokenItem item) {
        // Both item and its info must be non-null; otherwise nothing is saved and no event is
        // posted.
        if (null != item && null != item.getInfo()) {
            TokenInfo info = item.getInfo();
            LoginHelper.saveLoginValue("user_id", String.valueOf(info.getId()));
            LoginHelper.saveLoginValue("user_name", info.getName());
            LoginHelper.saveLoginValue("user_avatar", info.getAvatar());
            LoginHelper.saveLoginValue("user_birthday", String.valueOf(info.getBirthday()));
            LoginHelper.saveLoginValue("user_sex", info.getGender());
            LoginHelper.saveLoginValue("user_brief", info.getBrief());
            LoginHelper.saveLoginValue("value_coins", String.valueOf(info.getCoins()));
            LoginHelper.saveLoginValue("value_coupon", String.valueOf(info.getCoupon()));
            LoginHelper.saveLoginValue("value_role", String.valueOf(info.getRole()));
            LoginHelper.saveLoginValue("value_identify", String.valueOf(info.getIdentified()));
            LoginHelper.saveLoginValue("value_reason", info.getReason());
            //token
            LoginHelper.saveLoginValue("user_token", item.getToken());
            // The refresh token saved here is what autoLogin later sends back to the server.
            LoginHelper.saveLoginValue("refresh_token", item.getRefresh_token());
            LoginHelper.saveLoginValue("value_salt", item.getSalt());
            // The salt is also copied into the PrefsUtil store under "salt". LoginPrefs.clear on
            // logout does not remove that copy.
            PrefsUtil.saveString(App.getContext(),"salt",item.getSalt());
            // The sig is saved alongside the tokens; autoLogin replaces it together with them.
            LoginHelper.saveLoginValue("value_sig", item.getSig());

            // Runs only after every key above is written, so anything these calls read through
            // getLoginValue already sees the new session.
            IMLoginManager.getInstance().login();//启动IM登录

            PushManager.reportToken();

            // Posted last, after storage, IM login and push reporting have been started.
            EventBus.getDefault().post(new BoolHolder(true));

        }
    }


    public static void openBindPage(Context context, String reason) {

        // A null context or an empty reason throws IllegalArgumentException. A reason other than
        // "mobile" or "info" opens nothing and raises no error.
        if (null==context || TextUtils.isEmpty(reason)){
            throw new IllegalArgumentException("context or reason is error");
        }

        if (TextUtils.equals(reason,"mobile")){
            TelephoneBindActivity.start(context);
        }else if (TextUtils.equals(reason,"info")){
            FinishDataActivity.launch(context);
        }
    }

    /**
     * Swaps in the loading drawable and spins it. A null view does nothing.
     */
    public static void showLoading(ImageView tvLogin){
        if (tvLogin!=null){
            // Turns from 0 to 359 degrees about the view's centre, with the pivot at half its
            // width and height. Together with the settings below, it repeats once per 1000 ms
            // until hideLoading clears it.
            RotateAnimation animation =new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);//创建旋转动画效果
            animation.setInterpolator(new LinearInterpolator());//设置动画插入器,这里使用的是线性插入器
            animation.setDuration(1000);//设置动画播放一次所需时间,单位ms
            animation.setRepeatCount(Animation.INFINITE);//设置动画重复次数
            tvLogin.setImageResource(R.drawable.login_go_loading);
            tvLogin.startAnimation(animation);//播放动画
        }
    }
    /**
     * Stops the spin and puts back the button drawable; call it on the same ImageView that was
     * passed to showLoading.
     */
    public static void hideLoading(ImageView tvLogin){
        if (tvLogin!=null){
            tvLogin.clearAnimation();
            tvLogin.setImageResource(R.drawable.login_go_btn);

        }
    }

    /**
     * 自动登录，登录成功后保存信息
     */
    public static int autoLogin(){
        // Runs the request on the calling thread through NetClient.requestString and waits for the
        // string. Returns 10000 after saving new tokens, or the server's errno for any other
        // errno. Returns -1 when the body cannot be parsed, when the parsed bean is null, or when
        // errno is 10000 but there is no data.
        Map<String, Object> params = new HashMap();
        // When nobody is logged in, both values go out as "" from the cache.
        params.put("user_id", getLoginValue("user_id"));
        params.put("refresh_token", getLoginValue("refresh_token"));
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toGsonString(params));
        Request request = new Request.Builder().url(HttpUrl.parse("https://api.service.example/us/v1/android/user/autologin")).post(body).build();
        String response = NetClient.getInstance().requestString(request);
        Gson gson = new Gson();
        BaseNet<AutoLoginItem> bean;
        try {
            // Only JsonParseException is caught here; a null bean also falls through to -1 below.
            bean = gson.fromJson(response, new TypeToken<BaseNet<AutoLoginItem>>() {
            }.getType());
        } catch (JsonParseException e) {
            return -1;
        }

        if (bean!=null ){
            if (bean.getErrno()==10000) {
                AutoLoginItem item = bean.getData();
                if (item!=null){
                    // Replaces only the four token values, not user_id or the profile keys, and
                    // copies the salt into PrefsUtil as saveTokenItem does. No IM login or
                    // EventBus post happens on this path.
                    LoginHelper.saveLoginValue("refresh_token", item.getRefresh_token());
                    LoginHelper.saveLoginValue("user_token", item.getToken());
                    LoginHelper.saveLoginValue("value_sig", item.getSig());
                    LoginHelper.saveLoginValue("value_salt", item.getSalt());
                    PrefsUtil.saveString(App.getContext(),"salt",item.getSalt());
                    return 10000;

                }
            }else {
                // Any errno other than 10000 is handed back to the caller unchanged, and nothing
                // is saved.
                return bean.getErrno();
            }

        }
        // Reached for a null bean, or for errno 10000 with null data.
        return -1;
    }

}
