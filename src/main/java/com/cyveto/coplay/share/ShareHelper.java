/*
 * Routes a share request to ShareSDK for one of five platforms, chosen by the platform name passed
 * to share(). WeChat and Moments need the WeChat client installed, while QQ and QZone go straight
 * to showShareMenu on a shared singleton. Sina Weibo is handled on its own: with a valid
 * authorization or no client installed it shares at once, and otherwise it authorizes first and
 * shares from the completion callback. Any other platform name does nothing.
 */
package com.cyveto.coplay.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyveto.coplay.R;
import com.cyveto.coplay.login.utils.ThirdLoginUtil;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PackageUtils;
import com.cyveto.sports.common.util.ToastUtil;
import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public final class ShareHelper {

    private Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    private static ShareHelper instance = null;

    /**
     * Uses the Context passed by the latest call. It is held only until the share menu is
     * shown.
     */
    private synchronized static ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * The platform must equal one of the ShareSDK NAME constants handled below, and logo is the
     * image used for the share.
     */
    public static void share(final Activity activity, String title, String subtitle, String url, String logo, String platform, final String source) {
        LogUtils.debug("ShareSingleTon", "abc imagePath=" + logo + ",title=" + title);
        if (Wechat.NAME.equals(platform)) {
            // The WeChat client is detected by its package name; without it a toast is shown and
            // nothing is shared.
            if (PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                //调微信分享方法
                getInstance(activity).showShareMenu(title, subtitle, url, logo, Wechat.NAME, source);
            } else {
                ToastUtil.showToastResId(activity, R.string.wechat_not_installed);
            }
        } else if (WechatMoments.NAME.equals(platform)) {
            //微信朋友圈
            if (PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                //调微信分享方法
                getInstance(activity).showShareMenu(title, subtitle, url, logo, WechatMoments.NAME, source);
            } else {
                ToastUtil.showToastResId(activity, R.string.wechat_not_installed);
            }
        } else if (QZone.NAME.equals(platform)) {
            getInstance(activity).showShareMenu(title, subtitle, url, logo, QZone.NAME, source);
        } else if (QQ.NAME.equals(platform)) {
            getInstance(activity).showShareMenu(title, subtitle, url, logo, QQ.NAME, source);
        } else if (SinaWeibo.NAME.equals(platform)) {
            // MobSDK is initialized here before getPlatform, because this branch calls ShareSDK
            // directly instead of going through showShareMenu, which initializes it itself.
            MobSDK.init(activity);
            final Platform p = ShareSDK.getPlatform(SinaWeibo.NAME);
            if (p != null) {
                boolean isInstalled = PackageUtils.isPackageInstalled(activity, "com.sina.weibo");
                // There are three cases. If already authorized, share now. If the client is
                // missing, share now with isInstalled false. If the client is present but not
                // authorized, authorize first.
                if (p.isAuthValid() || !isInstalled) {
                    shareToSinaWeibo(activity, subtitle, url, logo, source, isInstalled);
                } else {
                    p.SSOSetting(false);
                    p.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                            // Only a completed user-info action stores the third-party token, but
                            // the share runs for any completed action.
                            if (i == Platform.ACTION_USER_INFOR) {
                                ThirdLoginUtil.getInstance().saveThirdToken(platform);
                            }
                            // The share UI is opened on the Activity's UI thread from inside this
                            // SDK callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareToSinaWeibo(activity, subtitle, url, logo, source, true);
                                }
                            });
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                    // Requests the user profile; the listener above receives the result and then
                    // shares.
                    p.showUser(null);
                }
            }
        }
    }

    /**
     * Shares to Sina Weibo with no title. The text is subtitle, then url, then a download line
     * from share_sina_down_str, joined with no separator: subtitle "Match tonight " and url "u"
     * give "Match tonight u" followed by that line. The image URL is passed unchanged, without the
     * /96/96 suffix that showShareMenu adds.
     */
    private static void shareToSinaWeibo(Activity activity, String subtitle, String url, String imageUrl, String source, boolean isInstalled) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(SinaWeibo.NAME);
        //添加底部下载链接
        String link = "https://app.example/main/download/index.html";
        String sinaContent = subtitle + url + activity.getString(R.string.share_sina_down_str, link);
        oks.setText(sinaContent);
        oks.setImageUrl(imageUrl);
        //已安装客户端时直接分享，不显示编辑页
        oks.setSilent(isInstalled);
        if (!TextUtils.isEmpty(source)) {
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    //分享成功
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    //分享取消状态
                }
            });
        }
        oks.show(activity);
    }

    /**
     * Builds a ShareContent from the arguments and configures a silent OnekeyShare for the given
     * platform. It uses the Context that getInstance set in the same call.
     */
    private void showShareMenu(String title, String subtitle, String url, String logo, String platform, final String source) {
        MobSDK.init(context);

        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setSubtitle(subtitle);
        shareContent.setText(subtitle);
        shareContent.setContent(subtitle);
        shareContent.setDescription(subtitle + url);
        shareContent.setTitleUrl(url);
        shareContent.setSiteUrl(url);
        shareContent.setUrl(url);

        String imagePath;
        // A logo L that is non-empty, starts with http and differs from the default image URL
        // becomes L + "/96/96". Any other logo falls back to the default image URL, with no
        // suffix.
        if (!"http://images.example/c9ff8347c82f6da7768db3aff8d2a370".equals(logo) && !TextUtils.isEmpty(logo) && logo.startsWith("http")) {
            logo += "/96/96";
            imagePath = logo;
        } else {
            imagePath = "http://images.example/c9ff8347c82f6da7768db3aff8d2a370";
        }
        shareContent.setImageUrl(imagePath);
        shareContent.setImagePath(imagePath);

        // Ends after logging when no Context is held, before context.getString and show would need
        // one.
        if (context == null) {
            LogUtils.error("ShareSingleton", "context is null");
            return;
        }

        // 启动分享GUI
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //分享成功
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
                //分享取消状态
                LogUtils.verbose("test", "share_cancel 来自" + source);
            }
        });

        // Silent for every platform here, unlike the Weibo path, where it depends on whether the
        // client is installed.
        oks.setSilent(true);

        oks.setTitle(shareContent.getTitle());
        // text是分享文本，所有平台都需要这个字段
        oks.setText(shareContent.getText());
        oks.setUrl(shareContent.getUrl());
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用

        oks.setTitleUrl(shareContent.getTitleUrl());
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareContent.getSiteUrl());
        oks.setSite(context.getString(R.string.app_name));

        // A non-http path is used as a local file when that file exists; otherwise the image URL
        // is sent.
        String local = shareContent.getImagePath();
        if (!TextUtils.isEmpty(local) && !local.startsWith("http")) {
            File file = new File(local);
            if (file.exists()) {
                oks.setImagePath(local);
            } else {
                oks.setImageUrl(shareContent.getImageUrl());
            }
        } else {
            oks.setImageUrl(shareContent.getImageUrl());
        }

        // share() always passes one of four platform constants here, so the menu targets that
        // platform directly.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(context);
        // Clearing drops the reference to the Activity; the next call gets a new Context through
        // getInstance.
        context = null;
    }

}
