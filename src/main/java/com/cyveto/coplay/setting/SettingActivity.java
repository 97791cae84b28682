/*
 * Shows the settings screen, with the image cache size and a clear action plus entries for
 * feedback, about, and logging in or out. onClick dispatches by view id. The isLoggedIn field
 * caches the login state, which decides both the login row's label and what tapping that row does.
 * onResume compares this cache with LoginHelper and refreshes the label when the state changed
 * while another screen was in front, such as after returning from the login screen.
 */
package com.cyveto.coplay.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.common.ui.BasicAlertDialog;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.util.DisplayUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView cacheSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.common_back));
        cacheSizeView = (TextView) findViewById(R.id.cache_size_view);
        findViewById(R.id.cache_layout).setOnClickListener(this);
        findViewById(R.id.feedbackLayout).setOnClickListener(this);
        findViewById(R.id.aboutLayout).setOnClickListener(this);
        findViewById(R.id.loginOutLayout).setOnClickListener(this);

        loginView = (TextView) findViewById(R.id.loginView);


        String cacheSize = ImageLoader.getCacheSize(SettingActivity.this);
        cacheSizeView.setText(cacheSize);

        // The cached state is set here and kept in step by onResume and the logout confirmation;
        // updateLoginButton reads only this field.
        isLoggedIn = LoginHelper.isLoggedIn();
        updateLoginButton();
    }

    BasicAlertDialog LogOutDialog;
    private TextView loginView;

    boolean isLoggedIn;
    @Override
    protected void onResume() {
        super.onResume();
        // The cache and the current state differ here, so flipping the cache makes them equal
        // again; the label is redrawn only on such a change.
        if (isLoggedIn != LoginHelper.isLoggedIn()) {
            isLoggedIn = !isLoggedIn;
            updateLoginButton();
        }
    }

    final void updateLoginButton() {
        if (isLoggedIn) {
            loginView.setText(R.string.login_out);
        } else {
            loginView.setText(R.string.login_in);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cache_layout:
                ImageLoader.clearCache(SettingActivity.this);
                // The label is set directly after clearing and is not measured again.
                cacheSizeView.setText("0K");
                break;
            case R.id.commentLayout:
                WebActivity.start(this, new WebViewItem("", ""));
                break;
            case R.id.feedbackLayout:
                Intent intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutLayout:
                AboutActivity.start(this);
                break;
            case R.id.loginOutLayout:
                if (isLoggedIn) {
                    // The confirm dialog is built once and reused. Confirming logs out, updates
                    // the cache and label, and then opens the login screen; when not logged in, a
                    // tap goes straight to the login screen.
                    if (LogOutDialog == null) {
                        LogOutDialog = new BasicAlertDialog(SettingActivity.this, getString(R.string.login_out_message), "", "", new BasicAlertDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                                LoginHelper.logout();
                                isLoggedIn = false;
                                updateLoginButton();
                                LoginActivity.start(SettingActivity.this);
                            }
                        });
                    }
                    LogOutDialog.show();
                } else {
                    LoginActivity.start(SettingActivity.this);
                }
                break;
        }
    }

}
