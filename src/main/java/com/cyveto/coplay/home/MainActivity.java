/*
 * Hosts the home screen: a navigation drawer plus a MainFragment in fl_container. It forwards
 * deep-link actions from launch Intents to that fragment. One second after creation it may show a
 * stored promotion dialog. It also opens the drawer on avatar-click events and asks for a second
 * back press before leaving. The Handler field carries the delayed promotion check, and onDestroy
 * clears it.
 */
package com.cyveto.coplay.home;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.cyveto.coplay.R;
import com.cyveto.coplay.event.AvatarClickEvent;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.coplay.update.UpdateView;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.util.NetworkUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.cyveto.sports.common.util.ToastUtil;
import com.cyveto.sports.common.glide.ImageRequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorvilin.statistics.StatisticsAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private NavigationDrawerFragment drawerFragment;
    private FrameLayout containerLayout;
    private DrawerLayout drawerLayout;
    private MainFragment mainFragment;


    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Always sets skipID to 0, so actions started here carry no target id.
     */
    public static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("skipAction", action);
        intent.putExtra("skipID", 0L);
        context.startActivity(intent);
    }

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler();
        containerLayout = (FrameLayout) findViewById(R.id.fl_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(
                (DrawerLayout) findViewById(R.id.drawer_layout));
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After recreation the fragment manager has already restored MainFragment, so a new one is
        // added only when none exists, which avoids stacking two.
        mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.fl_container);
        if (mainFragment == null) {
            mainFragment = MainFragment.newInstance();
            transaction.add(R.id.fl_container, mainFragment);
        }
        // Committed even when nothing was added.
        transaction.commit();

        // Runs after mainFragment is assigned, because handleIntent ignores the action while
        // mainFragment is null.
        handleIntent(getIntent());

        // The update check runs only when NetworkUtils reports a positive network type.
        if (NetworkUtils.getNetworkType(this) > 0) {
            new UpdateView(this).checkUpdate(true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the stored promotion once while it is running; login promotions only once for guests
                final String type = PrefsUtil.getStringOrDefault(MainActivity.this, "activity_type", "");
                final String image = PrefsUtil.getStringOrDefault(MainActivity.this, "activity_image", "");
                final String url = PrefsUtil.getStringOrDefault(MainActivity.this, "activity_url", "");
                final String title = PrefsUtil.getStringOrDefault(MainActivity.this, "activity_title", "");
                final long startTime = PrefsUtil.getLongOrDefault(MainActivity.this, "activity_start_tm", 0L);
                final long endTime = PrefsUtil.getLongOrDefault(MainActivity.this, "activity_finish_tm", 0L);
                final String activityId = PrefsUtil.getStringOrDefault(MainActivity.this, "activity_id", "");
                // A missing start or end time is stored as 0 and cancels the dialog, as does a
                // current time in seconds outside [start, end] or a missing type or image.
                if (startTime == 0 || endTime == 0 || TimeUtils.currentTimeSeconds() < startTime || TimeUtils.currentTimeSeconds() > endTime
                        || TextUtils.isEmpty(type) || TextUtils.isEmpty(image)) {
                    return;
                }
                // For a guest, a "login" promotion sets the flag before the image loads, so a
                // failed load still counts as shown. Logged-in users fall through to the per-id
                // checks below.
                if ("login".equals(type) && !LoginHelper.isLoggedIn()) {
                    if (PrefsUtil.getBoolean(MainActivity.this, "activity_has_show_login")) {
                        return;
                    }
                    PrefsUtil.saveBoolean(MainActivity.this, "activity_has_show_login", true);
                } else if (PrefsUtil.getBooleanOrFalse(MainActivity.this, String.valueOf(activityId))) {
                    return;
                } else if (TextUtils.isEmpty(url)) {
                    return;
                }

                ImageRequestManager glideManager = (ImageRequestManager) Glide.with(MainActivity.this);
                glideManager.load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(new SimpleTarget() {

                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                                ActivityOperationDialog fragment = ActivityOperationDialog.newInstance(type, image, url, title);
                                FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                                transaction1.add(fragment, "activity_operation");
                                transaction1.commitAllowingStateLoss();
                                StatisticsAgent.onEvent(MainActivity.this, "eventbox");
                                // Clearing image, url and title makes later checks stop at the
                                // empty-image test. The id flag also blocks this promotion if it
                                // is stored again.
                                PrefsUtil.saveString(MainActivity.this, "activity_image", "");
                                PrefsUtil.saveString(MainActivity.this, "activity_url", "");
                                PrefsUtil.saveString(MainActivity.this, "activity_title", "");
                                PrefsUtil.saveBoolean(MainActivity.this, String.valueOf(activityId), true);
                            }
                        });
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so avatar clicks open the drawer only while the
        // Activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets an already running instance receive a new skip action.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("skipAction");
        long targetID = intent.getLongExtra("skipID", 0);

        // An empty or missing action is ignored, so a plain start() keeps the current tab.
        if (!TextUtils.isEmpty(action) && mainFragment != null) {
            mainFragment.skipTo(action, targetID);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending promotion check so it cannot run after the Activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private long lastBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: lastBackTime starts at 0, so the first press shows the toast and is consumed. A
        // second press 1500 ms later reaches super and leaves, while one at 2500 ms shows the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtil.showToastResId(this, R.string.sports_exit_tips);
            lastBackTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AvatarClickEvent event) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

}
