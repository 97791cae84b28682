/*
 * Hosts a WebCommonFragment below a title bar for one WebViewItem passed in the launch intent.
 * start stores the item as a serializable extra; onCreate reads it back, shows its title if it has
 * one, and adds the fragment into R.id.rl_web_view with itself as title listener. A preset item
 * title wins, and otherwise the page's own title, reported through onTitle, fills the bar.
 */
package com.cyveto.coplay.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.cyveto.coplay.R;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.util.DisplayUtil;
import com.tencent.qcloud.ui.CommonTitleBar;

public class WebActivity extends BaseActivity implements WebCommonFragment.TitleListener {
    private CommonTitleBar titleBar;
    private WebViewItem item;

    public static void start(Context context,WebViewItem item){
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("webview_item",item);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.editTitle));
        titleBar= (CommonTitleBar) findViewById(R.id.editTitle);

        // Same key start() writes; the item must be present, since its title is read right away.
        item= (WebViewItem) getIntent().getSerializableExtra("webview_item");

        if(!TextUtils.isEmpty(item.getTitle())){
            titleBar.setTitleText(item.getTitle());
        }

        WebCommonFragment fragment= WebCommonFragment.newInstance(item);
        fragment.setTitleListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.rl_web_view, fragment);
        ft.commit();

    }


    @Override
    public final void onTitle(String title) {

        // Only a missing item title lets the page title in, so a preset title is never replaced.
        if(TextUtils.isEmpty(item.getTitle())){
            titleBar.setTitleText(title);
        }

    }


}
