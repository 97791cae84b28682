/*
 * Stand-in for ShareSDK's ShareSDK entry class: the list of platforms and lookup by name. No
 * platform has an account; only a test's own call to setAuthorizedAccountForTest sets one.
 */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Platform[] platforms;

    public static synchronized Platform[] getPlatformList() {
        if (platforms == null) {
            platforms = new Platform[] {new Wechat(), new WechatMoments(), new QQ(), new QZone(),
                    new SinaWeibo()};
        }
        return platforms;
    }

    public static Platform getPlatform(String name) {
        for (Platform platform : getPlatformList()) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    /** Test hook: gives the named platform an authorised account. */
    public static void setAuthorizedAccountForTest(String name, String userId, String token, String userName) {
        getPlatform(name).getDb().setAccount(userId, token, userName);
    }
}
