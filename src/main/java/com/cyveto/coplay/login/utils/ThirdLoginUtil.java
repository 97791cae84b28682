/*
 * A singleton ShareSDK PlatformActionListener that turns authorization results into calls on a
 * single settable AuthorizeCallback. A completed authorization with action code 8 saves the
 * platform's token and user id through LoginHelper, then calls onSuccess. An error reports
 * WECHAT_NOT or AUTHOR_CERTIFICATE_FAIL, then drops every platform's stored account. A cancel with
 * code 8 calls onCancelled. The callback must be set before authorization starts, or the results
 * reach no one.
 */
package com.cyveto.coplay.login.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.cyveto.coplay.App;
import com.cyveto.sports.common.util.PackageUtils;

import java.util.HashMap;

public class ThirdLoginUtil implements PlatformActionListener {

    private static volatile ThirdLoginUtil instance = null;

    private Context context;

    /**
     * Holds one callback at a time; setting a new one replaces the old, and the singleton keeps it
     * until it is replaced.
     */
    private AuthorizeCallback callback;

    public enum AuthorizeResultType{
        WECHAT_NOT, //未安装微信
        AUTHOR_CERTIFICATE_FAIL, //授权失败
        AUTHOR_CERTIFICATE_SUC, //授权成功
        AUTHOR_CERTIFICATE_CANCEL // 授权取消
    }
    private ThirdLoginUtil(){
        // onError checks for the WeChat client with this context.
        context = App.getContext();
    }

    public static ThirdLoginUtil getInstance(){
        if (null == instance) {
            synchronized (ThirdLoginUtil.class) {
                if (null == instance) {
                    instance = new ThirdLoginUtil();
                }
            }
        }
        return instance;
    }

    public final void setCallback(AuthorizeCallback callback) {
        this.callback = callback;
    }

    public interface AuthorizeCallback {
        void onSuccess();

        void onFailure(AuthorizeResultType reason);

        void onCancelled();
    }

    /**
     * Saves the platform token and user id under third_token and third_user_id. A null platform
     * does nothing.
     */
    public static void saveThirdToken(Platform platform) {
        if (null!=platform){
            String token = platform.getDb().getToken();
            String id = platform.getDb().getUserId();
            String name = platform.getDb().getUserName();
            String nickname = platform.getDb().getPlatformNname();
            String secret = platform.getDb().getTokenSecret();
            String icon = platform.getDb().getUserIcon();
            LoginHelper.saveLoginValue("third_token", token);
            LoginHelper.saveLoginValue("third_user_id", id);
        }

    }

    /**
     * For each platform, clears its db account when that account is valid, then the platform's own
     * account. A null platform list does nothing. LoginHelper.logout calls this.
     */
    public static void removeAllAccounts(){
        final Platform[] plats = ShareSDK.getPlatformList();
        if (plats!=null ){
            for (final Platform plat : plats) {
                final PlatformDb db = plat.getDb();
                if (db.isValid()) {
                    db.removeAccount();
                }
                plat.removeAccount(true);
            }
        }
    }

    /**
     * Acts only when the action code is 8; any other code gives no callback and saves nothing.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        //授权成功的回调
        if (i == 8) {
            saveThirdToken(platform);
            if (null != callback) {
                callback.onSuccess();
            }
        }

    }

    /**
     * Wechat errors depend on whether the client package is installed: installed gives
     * AUTHOR_CERTIFICATE_FAIL, absent gives WECHAT_NOT. Other platforms always get
     * AUTHOR_CERTIFICATE_FAIL. The callback fires before the accounts are cleared.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (Wechat.NAME.equals(platform.getName())) {

            if (PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
                if (null != callback) {
                    callback.onFailure(AuthorizeResultType.AUTHOR_CERTIFICATE_FAIL);
                }
            } else {
                if (null != callback) {
                    callback.onFailure(AuthorizeResultType.WECHAT_NOT);
                }
            }
        } else {
            if (null != callback) {
                callback.onFailure(AuthorizeResultType.AUTHOR_CERTIFICATE_FAIL);
            }
        }

        // Clears accounts the same way removeAllAccounts does, so a failed authorization leaves no
        // stored platform account behind.
        final Platform[] plats = ShareSDK.getPlatformList();
        if (plats!=null ){
            for (final Platform plat : plats) {
                final PlatformDb db = plat.getDb();
                if (db.isValid()) {
                    db.removeAccount();
                }
                plat.removeAccount(true);
            }
        }
        throwable.printStackTrace();
    }

    /**
     * As in onComplete, only code 8 reaches onCancelled.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        //授权取消的回调
        if (i == 8) {
            if (null != callback) {
                callback.onCancelled();
            }
        }
    }
}
