/*
 * Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat opens with a request. No
 * WeChat is installed, so no request ever arrives: it finishes at once when nothing came.
 * A request is an intent with the extras "wx_req" ("get" or "show"), "wx_title",
 * "wx_description" and "wx_ext_info" (an app extend object).
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    private void handleIntent(Intent intent) {
        String req = intent == null ? null : intent.getStringExtra("wx_req");
        if (req == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = intent.getStringExtra("wx_title");
        msg.description = intent.getStringExtra("wx_description");
        if (intent.hasExtra("wx_ext_info")) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra("wx_ext_info");
            msg.mediaObject = obj;
        }
        if ("show".equals(req)) {
            onShowMessageFromWXReq(msg);
        } else {
            onGetMessageFromWXReq(msg);
        }
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
