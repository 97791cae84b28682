/*
 * Opens a screen for one navigation item. start() puts the NaviItem into the launch Intent under
 * "type_navi", and onCreate reads it back, puts its name in the title bar and asks
 * NaviChannelFactory for the fragment to place in fl_container. The same container is registered
 * as the error root for status views such as the empty view.
 */
package com.cyveto.coplay.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.common.IListFragment;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.base.BaseFragment;
import com.tencent.qcloud.ui.CommonTitleBar;

public class ChannelDetailActivity extends BaseActivity {
    private NaviItem naviItem;

    public static void start(Context context, NaviItem naviItem) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type_navi", naviItem);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_detail);
        setErrorRootView(findViewById(R.id.fl_container));
        Intent intent = getIntent();
        // May be null if the Activity was launched without start(); the title is then left
        // unchanged.
        naviItem = (NaviItem) intent.getSerializableExtra("type_navi");
        CommonTitleBar commonTitleBar = (CommonTitleBar) findViewById(R.id.common_back);
        if (naviItem != null) {
            commonTitleBar.setTitleText(naviItem.getName());
        }

        // The factory is called even when naviItem is null, and a null result leads to the empty
        // view instead of a fragment.
        BaseFragment fragment = NaviChannelFactory.createChannel(naviItem, "channel");
        if (fragment != null) {
            if (fragment instanceof IListFragment) {
                ((IListFragment) fragment).markNeedLoad();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Uses replace rather than add, so fl_container ends up holding just this fragment.
            transaction.replace(R.id.fl_container, fragment);
            transaction.commit();
        } else {
            showEmpty();
        }
    }

}
