/*
 * Shows a full-width dialog anchored to the bottom, with five share buttons that all report to the
 * one click listener passed to the constructor. Because they share one listener, it has to tell
 * the buttons apart by view id. Touches on the content above the pop_layout panel dismiss the
 * dialog. show() sets the window's position, animation and size each time, before the dialog
 * appears.
 */
package com.cyveto.coplay.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyveto.coplay.R;

public class ShareDialog extends Dialog {
    private static final String TAG = ShareDialog.class.getSimpleName();

    private Context context;
    private View contentView;
    private ImageView wechatFriendBtn;
    private ImageView wechatCircleBtn;
    private ImageView qqZoneBtn;
    private ImageView sinaWeiboBtn;
    private ImageView qqFriendsBtn;

    public ShareDialog(Context ctx, View.OnClickListener listener) {
        super(ctx, R.style.DialogNoFullTheme);
        context = ctx;
        // It is inflated with no parent, so the root layout parameters in share_dialog_layout are
        // not applied; show() sets the window width instead.
        contentView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.share_dialog_layout, null);
        wechatFriendBtn = (ImageView) contentView.findViewById(R.id.wechat_friend_btn);
        wechatCircleBtn = (ImageView) contentView.findViewById(R.id.wechat_friend_circle_btn);
        qqZoneBtn = (ImageView) contentView.findViewById(R.id.qq_zone_btn);
        sinaWeiboBtn = (ImageView) contentView.findViewById(R.id.sina_weibo_btn);
        qqFriendsBtn = (ImageView) contentView.findViewById(R.id.qq_friends_btn);
        wechatFriendBtn.setOnClickListener(listener);
        wechatCircleBtn.setOnClickListener(listener);
        qqZoneBtn.setOnClickListener(listener);
        sinaWeiboBtn.setOnClickListener(listener);
        qqFriendsBtn.setOnClickListener(listener);
        setContentView(contentView);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.pop_layout)
                        .getTop(); // 根据布局文件获取高度top坐标，此为pop_layout距屏幕顶部位置
                int y = (int) event.getY();
                // Only ACTION_UP is checked, so the dialog closes when the finger lifts above
                // pop_layout's top: y=100 with a top of 300 dismisses it. Returning true consumes
                // every touch on contentView.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        ShareDialog.this.dismiss();// 点击空白处时，隐藏掉pop窗口
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void show() {
        // The window attributes are applied before super.show(), so the dialog first appears
        // already at the bottom, full width and with the AnimBottom animation.
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        super.show();
    }

}
