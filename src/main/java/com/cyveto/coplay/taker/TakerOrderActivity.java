/*
 * Main screen for a taker. It hosts an order list fragment and a chat fragment, switched by two
 * tab icons, plus a toggle that starts or stops taking orders. orderStatus holds "terminated" or
 * "receiving". onCreate first applies the value cached in PrefsStore, then asks TakerStatusRequest
 * for the server's value, which arrives through onStatusLoaded. Toggling sends the opposite status
 * to the server, and the requesting flag keeps a second toggle from starting while one is pending.
 * Network callbacks post onto handler, so status, icon and cache change on the main thread.
 */
package com.cyveto.coplay.taker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.ui.BasicAlertDialog;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.taker.bean.TakerPushItem;
import com.cyveto.coplay.taker.model.TabItem;
import com.cyveto.coplay.taker.request.TakerStatusListener;
import com.cyveto.coplay.taker.request.TakerStatusRequest;
import com.cyveto.coplay.taker.fragment.TakerOrderFragment;
import com.cyveto.coplay.taker.prefs.PrefsStore;
import com.cyveto.coplay.timchat.ui.ChatFragment;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.ToastUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class TakerOrderActivity extends BaseActivity implements View.OnClickListener, TakerStatusListener, IHandlerMessage {
    /**
     * Compared against "terminated" and "receiving" and cached under "take_order_status"; the
     * toggle treats every other value like "receiving" for the icon but ignores it on tap.
     */
    String orderStatus = "terminated";
    /**
     * Set before changeStatus and cleared in both of its result callbacks; while it is true,
     * toggle taps start no new request.
     */
    boolean requesting = false;
    private ImageView orderListView, chatView;
    ImageView orderToggleView;
    private TakerStatusRequest statusRequest;
    private BasicAlertDialog stopDialog;
    Handler handler;
    /**
     * Simple class name of the fragment currently shown, used as its tag; it is null before the
     * first switch.
     */
    private String currentTag;

    public static void start(Context context) {
        Intent intent = new Intent(context, TakerOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taker_order);
        // Used only to post runnables onto the main thread; handlerCallback does nothing.
        handler = new WeakHandler<>(this);
        statusRequest = new TakerStatusRequest(this, this);
        setErrorRootView(findViewById(R.id.root_view));
        orderListView = (ImageView) findViewById(R.id.iv_taker_order_list);
        chatView = (ImageView) findViewById(R.id.iv_taker_chat);
        orderToggleView = (ImageView) findViewById(R.id.iv_order);
        chatView.setOnClickListener(this);
        orderListView.setOnClickListener(this);
        orderToggleView.setOnClickListener(this);


        // The order list is shown at once. The cached status sets the icon, and fetchStatus may
        // later replace it through onStatusLoaded.
        switchFragment(TakerOrderFragment.newInstance(), orderListView);
        orderStatus = PrefsStore.getInstance().getString("take_order_status", "terminated");
        updateToggleIcon();
        statusRequest.fetchStatus();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_taker_order_list:
                switchFragment(TakerOrderFragment.newInstance(), orderListView);
                break;
            case R.id.iv_taker_chat:
                switchFragment(ChatFragment.newInstance(true), chatView);
                break;
            case R.id.iv_order:
                // "terminated" starts at once, with event parameter "1". "receiving" first asks
                // for confirmation, with parameter "2". Any other status does nothing.
                if ("terminated".equals(orderStatus)) {
                    if (!requesting) {
                        StatisticsAgent.onEventWithParam(this, "startorder_click", "1");
                        showTransparentLoading();
                        requesting = true;
                        changeStatus(orderStatus);
                    }

                } else {
                    // Stopping needs confirmation first
                    if ("receiving".equals(orderStatus) && !requesting) {
                        StatisticsAgent.onEventWithParam(this, "startorder_click", "2");
                        stopDialog = new BasicAlertDialog(this, getString(R.string.stop_taker_order_tips), "",
                                getString(R.string.stop_taker),
                                new BasicAlertDialog.OnConfirmListener() {
                                    @Override
                                    public final void onConfirm() {
                                        // The flag is set only on confirm, so dismissing the
                                        // dialog leaves the toggle usable.
                                        requesting = true;
                                        showTransparentLoading();
                                        changeStatus(orderStatus);
                                    }
                                });
                        stopDialog.show();

                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateToggleIcon() {
        if ("terminated".equals(orderStatus)) {
            // Posts TabItem(4) for "terminated" and TabItem(5) otherwise; the success path of
            // changeStatus posts the same pairs.
            org.greenrobot.eventbus.EventBus.getDefault().post(new TabItem(4));
            orderToggleView.setImageResource(R.drawable.start_taker_order);
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new TabItem(5));
            orderToggleView.setImageResource(R.drawable.stop_taker_order);
        }
    }

    /**
     * Fragments are tagged by class simple name. A new instance is built on every tap, but it is
     * added only if no fragment with that tag exists; otherwise the existing one is shown and the
     * new instance is dropped. Tapping the current tab only updates the icon selection.
     */
    private void switchFragment(Fragment fragment, View view) {
        if (fragment != null) {
            String sign = fragment.getClass().getSimpleName();
            chatView.setSelected(view == chatView);
            orderListView.setSelected(view == orderListView);
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment oldFragment = fragmentManager.findFragmentByTag(currentTag);
            if (!TextUtils.equals(sign, currentTag)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (oldFragment != null && !oldFragment.isHidden()) {
                    transaction.hide(oldFragment);
                }
                Fragment newFragment = fragmentManager.findFragmentByTag(sign);
                if (newFragment == null) {
                    transaction.add(R.id.container, fragment, sign);
                    newFragment = fragment;
                } else {
                    transaction.show(newFragment);
                }
                // Committing synchronously attaches the fragment before currentTag and the
                // visibility hooks run. Allowing state loss avoids an exception when the state has
                // already been saved.
                transaction.commitNowAllowingStateLoss();
                currentTag = sign;

                // The visibility hooks run after the commit: the hidden fragment hears onInvisible
                // and the shown one onVisible.
                if (oldFragment instanceof BaseFragment) {
                    ((BaseFragment) oldFragment).onInvisible();
                }
                if (newFragment instanceof BaseFragment) {
                    ((BaseFragment) newFragment).onVisible();
                }
            }
        }
    }

    // Asks the server to switch to the status opposite to the given one
    private void changeStatus(String ostaus) {
        // ostaus is the current status, and the opposite is sent: "receiving" sends "terminated"
        // and anything else sends "receiving".
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", LoginHelper.getLoginValue("user_token"));
        params.put("status", "receiving".equals(ostaus) ? "terminated" : "receiving");
        RequestBody body = RequestUtils.buildJsonBody(params);
        RequestUtils.enqueue(new Request.Builder()
                .url(HttpUrl.parse("https://api.service.example/us/v1/android/user/set/status"))
                .post(body).build(), new DefaultCallback<JSONObject>() {
            @Override
            public final void onSuccess(JSONObject result) {
                // On success the local status is flipped from its value when the response arrives,
                // the icon and tab event follow, and the new value is cached.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        requesting = false;
                        clearStatusViews();
                        if ("terminated".equals(orderStatus)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new TabItem(5));
                            orderToggleView.setImageResource(R.drawable.stop_taker_order);
                            orderStatus = "receiving";

                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new TabItem(4));
                            orderToggleView.setImageResource(R.drawable.start_taker_order);
                            orderStatus = "terminated";

                        }
                        PrefsStore.getInstance().putString("take_order_status", orderStatus);
                    }
                });
            }

            @Override
            public final BaseNet<JSONObject> parseResponse(String json) throws Exception {
                // The TypeToken keeps the generic argument, so Gson parses the payload as a
                // JSONObject.
                return new Gson().fromJson(json, new TypeToken<BaseNet<JSONObject>>() {}.getType());
            }

            @Override
            public final void onError(final NetError error) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        requesting = false;
                        clearStatusViews();
                        // orderStatus is unchanged on failure, so "receiving" means stopping
                        // failed and any other value means starting failed.
                        ToastUtil.showToast(TakerOrderActivity.this,
                                "receiving".equals(orderStatus) ? getString(R.string.stop_taker_order_failed) : getString(R.string.start_taker_order_failed));
                        NetErrorHandler.handleError(TakerOrderActivity.this, error);
                    }
                });
            }

            @Override
            public final void onFinish() {
            }

        });
    }


    @Override
    public void handlerCallback(Message msg) {

    }

    @Override
    public final void onStatusLoaded(final TakerPushItem pushItem) {
        // A null item or empty status is ignored, so the cached value stays in place.
        if (pushItem == null || TextUtils.isEmpty(pushItem.getStatus())) {
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The server value is stored as given, so anything other than "terminated"
                    // shows the stop icon.
                    orderStatus = pushItem.getStatus();
                    updateToggleIcon();
                    PrefsStore.getInstance().putString("take_order_status", orderStatus);
                }
            });
        }
    }

    @Override
    public final void onStatusFailed(NetError error) {
    }

}
