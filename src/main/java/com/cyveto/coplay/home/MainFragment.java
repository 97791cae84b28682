/*
 * Bottom-tab container for the home screen. Home and chat are child fragments kept under their
 * class names and switched by hiding and showing them. The order button instead opens the order
 * page, sending guests through login first. skipTo stores an action and target id, and
 * showPendingTab applies them once the view exists. An EventBus subscription, kept from onCreate
 * to onDestroy, finishes the order flow after a successful login.
 */
package com.cyveto.coplay.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.callback.NetCallbacks;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.coplay.timchat.ui.ChatFragment;
import com.cyveto.sports.common.base.BaseFragment;
import com.dorvilin.statistics.StatisticsAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Action waiting for the view. It is cleared to "" after each attempt, whether or not it
     * matched a tab.
     */
    String pendingAction;
    long pendingSkipId;
    private View rootView;

    private ImageView chatIcon;
    private ImageView homeIcon;
    private ImageView orderIcon;
    /**
     * Set only by an order click without a user token. It tells the login event handler to open
     * the order page.
     */
    private boolean waitingForLogin;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is cached, so a second onCreateView returns it as is and does not pick
        // a tab again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            homeIcon = (ImageView) rootView.findViewById(R.id.iv_home);
            chatIcon = (ImageView) rootView.findViewById(R.id.iv_chat);
            orderIcon = (ImageView) rootView.findViewById(R.id.iv_order);
            chatIcon.setOnClickListener(this);
            homeIcon.setOnClickListener(this);
            orderIcon.setOnClickListener(this);
            // A pending action stored by skipTo before the view existed picks the first tab here
            // instead of the default home tab.
            if (TextUtils.isEmpty(pendingAction)) {
                switchTab(TabHomeFragment.newInstance(), homeIcon);
            } else {
                showPendingTab();
            }
        }
        return rootView;
    }

    public final void skipTo(String action, long targetID) {
        if (TextUtils.isEmpty(action)) return;
        pendingAction = action;
        pendingSkipId = targetID;
        // Before the view exists the action is kept and applied later by onCreateView.
        if (!isViewCreated()) {
            return;
        }
        showPendingTab();
    }

    private void showPendingTab() {
        if (TextUtils.equals(pendingAction, "tabChat")) {
            switchTab(ChatFragment.newInstance(false), chatIcon);
        } else if (TextUtils.equals(pendingAction, "tabHome")) {
            switchTab(TabHomeFragment.newInstance(), homeIcon);

            String tag = TabHomeFragment.class.getSimpleName();

            // Lookup works right after switchTab because its commit runs synchronously. If the
            // home tab already existed, the new instance was not added and the existing one
            // receives the target id.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                if (fragment instanceof TabHomeFragment) {
                    TabHomeFragment tabHomeFragment = (TabHomeFragment) fragment;
                    tabHomeFragment.setTargetId(pendingSkipId);
                }
            }
        }
        pendingAction = "";
        pendingSkipId = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                switchTab(TabHomeFragment.newInstance(), homeIcon);
                break;
            case R.id.iv_chat:
                StatisticsAgent.onEvent(getContext(), "chat_click");
                switchTab(ChatFragment.newInstance(false), chatIcon);
                break;
            case R.id.iv_order:
                // A missing or empty user token counts as logged out.
                if (TextUtils.isEmpty(LoginHelper.getLoginValue("user_token"))) {
                    // Open the order page once the login has finished
                    waitingForLogin = true;
                    LoginActivity.start(getContext());
                } else {
                    waitingForLogin = false;
                    StatisticsAgent.onEvent(getContext(), "order_home_click");
                    PlaceOrderActivity.start(getContext(), null);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetCallbacks.BoolHolder holder) {
        // Events with a false flag, or any login not started from the order button, are ignored.
        if (holder.getFlag() && waitingForLogin) {
            waitingForLogin = false;
            StatisticsAgent.onEvent(getContext(), "order_home_click");
            PlaceOrderActivity.start(getContext(), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here, so a hidden fragment still receives login events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tag of the visible tab: the simple class name of its fragment. It is null until the first
     * switch.
     */
    private String currentTag;

    /**
     * The passed fragment is only used when no fragment with its class-name tag exists yet, so
     * each tab class has a single instance. Switching to the current tab updates the icons but
     * runs no transaction.
     */
    private void switchTab(Fragment fragment, View v) {
        if (fragment == null) {
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        // Only the chat and home icons show a selected state, since the order button never becomes
        // a tab.
        chatIcon.setSelected(v == chatIcon);
        homeIcon.setSelected(v == homeIcon);
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentTag);
        if (!TextUtils.equals(tag, currentTag)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null && !currentFragment.isHidden()) {
                transaction.hide(currentFragment);
            }
            Fragment showFragment = fragmentManager.findFragmentByTag(tag);
            if (showFragment == null) {
                transaction.add(R.id.fl_container, fragment, tag);
                showFragment = fragment;
            } else {
                transaction.show(showFragment);
            }
            // Runs synchronously even after state is saved, so the fragment can be found by tag
            // right away, and currentTag is updated only after the commit.
            transaction.commitNowAllowingStateLoss();
            currentTag = tag;
            // Visibility callbacks come after the commit, first for the hidden tab and then for
            // the shown one.
            if (currentFragment instanceof BaseFragment) {
                ((BaseFragment) currentFragment).onInvisible();
            }
            if (showFragment instanceof BaseFragment) {
                ((BaseFragment) showFragment).onVisible();
            }
        }
    }

}
