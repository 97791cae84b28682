/*
 * Stand-in for ShareSDK's Platform: one third-party platform (WeChat, QQ, Weibo ...). No platform
 * is authorised here: showUser and sharing report onError to the listener on the main thread,
 * unless a test set an authorised account (ShareSDK.setAuthorizedAccountForTest), in which case
 * showUser reports onComplete with that account.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform() {
        db = new PlatformDb(getName());
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    /**
     * Asks for the user's info, which authorises first. Without an authorised account the
     * listener gets onError.
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (db.isValid()) {
                    HashMap<String, Object> user = new HashMap<>();
                    user.put("id", db.getUserId());
                    user.put("nickname", db.getUserName());
                    l.onComplete(Platform.this, ACTION_USER_INFOR, user);
                } else {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException(getName() + " is not authorised"));
                }
            }
        });
    }
}
