/*
 * Shows an about screen with the app version, a marker for a pending update, and three rows. One
 * row opens the user agreement in a web page, one runs an update check, and one opens a share
 * dialog. Row clicks reach onClick, which dispatches by view id. Clicks inside the share dialog go
 * to the inner DialogClickListener, which shares a fixed title, text, download page and image to
 * the chosen platform and then closes the dialog. The dialog is created on first use, kept in a
 * field for reuse, and released in onDestroy.
 */
package com.cyveto.coplay.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyveto.coplay.R;
import com.cyveto.coplay.share.ShareDialog;
import com.cyveto.coplay.share.ShareHelper;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.update.UpdateView;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.util.NetworkUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.cyveto.sports.common.util.DisplayUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launches this screen, and a null context does nothing. A context that is not an Activity has
     * no task to join, so Android requires FLAG_ACTIVITY_NEW_TASK, and the flag is added only in
     * that case.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, AboutActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private View agreementView;
    private View updateView;
    private View shareView;

    private TextView versionView;
    private TextView newUpdateView;

    /**
     * Created lazily on the first share click and reused after that; onDestroy dismisses it and
     * sets it back to null.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.common_back));
        agreementView = findViewById(R.id.agreementLayout);
        updateView = findViewById(R.id.updateLayout);
        shareView = findViewById(R.id.shareLayout);
        versionView = (TextView) findViewById(R.id.cur_version);
        newUpdateView = (TextView) findViewById(R.id.new_update);
        // The version text comes from a format string resource with the literal version filled in;
        // the feedback form sends the same literal.
        versionView.setText(getString(R.string.cur_version, "1.0.03"));

        // The update marker is shown only when the stored update_version is greater than 2, so a
        // stored 3 shows it while 2 or lower hides it.
        int newVersion = PrefsUtil.getInt(AboutActivity.this, "update_version");
        if (newVersion > 2) {
            newUpdateView.setVisibility(View.VISIBLE);
        } else {
            newUpdateView.setVisibility(View.GONE);
        }

        agreementView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        shareView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreementLayout:
                WebActivity.start(this, new WebViewItem("https://app.example/api/v1/android/h5?type=user_rule", "用户使用协议"));
                break;
            case R.id.shareLayout:
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this, new DialogClickListener());
                }
                shareDialog.show();
                break;
            case R.id.updateLayout:
                // The update check runs only when a network is available and it is not a 2G mobile
                // connection; otherwise the click does nothing and shows no message.
                if (NetworkUtils.isNetworkAvailable(this) && !NetworkUtils.isMobile2G(this)) {
                    UpdateView updateView = new UpdateView(this);
                    updateView.checkUpdate(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles clicks on the share dialog's buttons; each platform case makes the same share call
     * and differs only in the platform NAME constant it passes.
     */
    class DialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qq_zone_btn:
                    //qq空间
                    ShareHelper.share(AboutActivity.this, getString(R.string.sharetitle), getString(R.string.share_conent), "https://app.example/main/download/index.html", "http://img.example/c9ff8347c82f6da7768db3aff8d2a370", QZone.NAME, "");
                    break;
                case R.id.qq_friends_btn:
                    //qq好友
                    ShareHelper.share(AboutActivity.this, getString(R.string.sharetitle), getString(R.string.share_conent), "https://app.example/main/download/index.html", "http://img.example/c9ff8347c82f6da7768db3aff8d2a370", QQ.NAME, "");
                    break;
                case R.id.wechat_friend_btn:
                    //微信好友
                    ShareHelper.share(AboutActivity.this, getString(R.string.sharetitle), getString(R.string.share_conent), "https://app.example/main/download/index.html", "http://img.example/c9ff8347c82f6da7768db3aff8d2a370", Wechat.NAME, "");
                    break;
                case R.id.wechat_friend_circle_btn:
                    //微信朋友圈
                    ShareHelper.share(AboutActivity.this, getString(R.string.sharetitle), getString(R.string.share_conent), "https://app.example/main/download/index.html", "http://img.example/c9ff8347c82f6da7768db3aff8d2a370", WechatMoments.NAME, "");
                    break;
                case R.id.sina_weibo_btn:
                    //新浪微博
                    ShareHelper.share(AboutActivity.this, getString(R.string.sharetitle), getString(R.string.share_conent), "https://app.example/main/download/index.html", "http://img.example/c9ff8347c82f6da7768db3aff8d2a370", SinaWeibo.NAME, "");
                    break;
                default:
                    break;
            }
            // Runs after every click, including ids that match no case, so any button in the
            // dialog closes it.
            shareDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing before the activity goes away keeps its window
        // from outliving the activity.
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }

    }
}
