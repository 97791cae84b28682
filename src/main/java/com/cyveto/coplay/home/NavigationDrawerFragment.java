/*
 * Fills the side drawer with the user's avatar, name and wallet balance, plus rows leading to
 * wallet, orders, settings, profile editing and taker orders. refreshUserInfo reads the stored
 * login values and runs when the view is created, each time the drawer opens, and on two EventBus
 * events received between onCreateView and onDestroyView. The host must call setUp with its
 * DrawerLayout once the view exists, since the drawer listener uses takeOrderLayout. Until setUp
 * runs, clicks do not close any drawer.
 */
package com.cyveto.coplay.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.common.callback.NetCallbacks;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.my.ModifyDataActivity;
import com.cyveto.coplay.my.MyWalletActivity;
import com.cyveto.coplay.order.MyOrderActivity;
import com.cyveto.coplay.setting.SettingActivity;
import com.cyveto.coplay.taker.TakerOrderActivity;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.util.PrefsUtil;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.glide.ImageRequestManager;
import com.dorvilin.statistics.StatisticsAgent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {

    private View navigationDrawerView;
    private DrawerLayout drawerLayout;

    /**
     * Holds the last "value_role" read, refreshed on every drawer state change.
     */
    private  String userRole;

    /**
     * Shown only when the role is "special" and hidden otherwise; its visibility is reset on each
     * drawer state change.
     */
    private RelativeLayout takeOrderLayout;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registration pairs with the unregister in onDestroyView, so the subscribers below only
        // update views that were set in onViewCreated.
        EventBus.getDefault().register(this);

        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.my_money_layout).setOnClickListener(this);
        view.findViewById(R.id.order_layout).setOnClickListener(this);
        view.findViewById(R.id.home_setting_layout).setOnClickListener(this);
        view.findViewById(R.id.tv_flash).setOnClickListener(this);
        takeOrderLayout = (RelativeLayout) view.findViewById(R.id.take_order_layout);
        takeOrderLayout.setOnClickListener(this);
        view.findViewById(R.id.take_order_layout).setOnClickListener(this);
        view.findViewById(R.id.tv_flash).setOnClickListener(this);
        view.findViewById(R.id.cl_container).setOnClickListener(this);

        // These views must be found before refreshUserInfo, which runs right after.
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        moneyView = (TextView) view.findViewById(R.id.tv_money);
        refreshUserInfo();
        ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        // The arrow image is loaded from a URL stored in preferences under "wallet_image",
        // untransformed and with every disk cache strategy enabled.
        String url = PrefsUtil.getString(App.getInstance(), "wallet_image");
        ((ImageRequestManager) Glide.with(iv_arrow.getContext())).load(url).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_arrow);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private ImageView avatarView;
    private TextView nameView;
    private TextView moneyView;

    /**
     * Reads the avatar, name and coin values stored at login and fills the drawer header.
     */
    private void refreshUserInfo() {

        String user_avatar = LoginHelper.getLoginValue("user_avatar");
        String user_name = LoginHelper.getLoginValue("user_name");
        String user_money = LoginHelper.getLoginValue("value_coins");

        nameView.setText(user_name);
        if (LoginHelper.isLoggedIn()) {
            // Coins are stored in hundredths: "1234" shows as "12.34", and empty, zero or negative
            // values show "0.00". A non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(user_money) && Long.valueOf(user_money) > 0) {
                moneyView.setText(String.format("%1$.2f", Long.valueOf(user_money) * 1.0 / 100));
            } else {
                moneyView.setText("0.00");
            }
        } else {
            // Logged-out users see the wallet label in place of a balance.
            moneyView.setText(getString(R.string.my_wallet));
        }
        ImageLoader.displayCircleImage(avatarView, user_avatar, R.drawable.icon_user_head_default);
        // Overrides the name set earlier: an empty or null name shows the no-login text.
        if (!TextUtils.isEmpty(user_name)) {
            nameView.setText(user_name);
        } else {
            nameView.setText(R.string.no_login);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public final void setUp(DrawerLayout drawerLayout) {

        // Needs an attached activity, because the drawer container is looked up in the host's
        // layout.
        navigationDrawerView = getActivity().findViewById(R.id.navigation_drawer);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // setDrawerListener replaces any listener set before, so only this one gets drawer
        // callbacks.
        this.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public final void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public final void onDrawerOpened(View drawerView) {
                refreshUserInfo();
            }

            @Override
            public final void onDrawerClosed(View drawerView) {
            }

            @Override
            public final void onDrawerStateChanged(int newState) {
                // Runs on every state change, including dragging and settling, so the role row is
                // already correct while the drawer slides open.
                userRole = LoginHelper.getLoginValue("value_role");
                if(TextUtils.equals(userRole, "special")) {
                    takeOrderLayout.setVisibility(View.VISIBLE);
                }else{
                    takeOrderLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both event types trigger the same refresh on the main thread, because it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetCallbacks.BoolHolder event) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetCallbacks.NullCallback event) {
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_container:
                // Tapping the header opens profile editing when logged in and the login screen
                // otherwise.
                if (LoginHelper.isLoggedIn()) {
                    ModifyDataActivity.launch(getContext());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.home_setting_layout:
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.my_money_layout:
                StatisticsAgent.onEvent(getActivity(), "mywallet_click");
                if (LoginHelper.isLoggedIn()) {
                    MyWalletActivity.launch(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.order_layout:
            case R.id.tv_list:
                StatisticsAgent.onEvent(getContext(), "myorder_click");
                if (LoginHelper.isLoggedIn()) {
                    MyOrderActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.take_order_layout:
            case R.id.tv_flash:
                if (LoginHelper.isLoggedIn()) {
                    TakerOrderActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
        }

        // The drawer closes after every click, including ids that no case above matches.
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }
}
