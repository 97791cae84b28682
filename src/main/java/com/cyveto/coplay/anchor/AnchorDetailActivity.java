/*
 * Shows an anchor's profile page: one GET to the user home endpoint builds a flat list of
 * HolderItem rows (media strip, info card, skill prices, certification, comment header, tags,
 * comments), and a WeakHandler message 2 hands that list to the ListAdapter through
 * handlerCallback. The items field is shared by the first load and by the load-more callback,
 * which appends comments after the last comment's key and posts the same message 2. Tapping a
 * price row opens CommentDrawerFragment in fl_container, and the fragment closes itself by calling
 * back into onResult. Ordering goes through startOrder; a logged-out tap sets pendingOrder, and an
 * EventBus BoolHolder event with a true flag resumes it.
 */
package com.cyveto.coplay.anchor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.CommentItem;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.bean.VideoItem;
import com.cyveto.coplay.bean.urls.AnchorDetailUrlItem;
import com.cyveto.coplay.bean.urls.CommentUrlItem;
import com.cyveto.coplay.common.ListAdapter;
import com.cyveto.coplay.common.callback.NetCallbacks;
import com.cyveto.coplay.common.ui.BasicAlertDialog;
import com.cyveto.coplay.helper.AudioPlayer;
import com.cyveto.coplay.holder.PersonPriceHolder;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.pay.ui.PayActivity;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.BlockItem;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;
import com.cyveto.sports.common.holder.OnHolderClickListener;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主播详情
 */
public class AnchorDetailActivity extends BaseActivity implements View.OnClickListener, ResultCallback, IHandlerMessage, OnHolderClickListener, com.scwang.smartrefresh.layout.c.a {

    private RecyclerView recyclerView;
    WeakHandler<AnchorDetailActivity> handler;
    private ListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Rows built by loadDetail's success callback, and the list that load-more appends to; stays
     * null until a detail load succeeds.
     */
    List<HolderItem> items;
    /**
     * Read from the type_anchor_id extra, 0 when absent; it is also compared with the logged-in
     * user_id to hide the action buttons on one's own page.
     */
    private long anchorId;
    /**
     * Null until the detail response arrives, or when the response carries no user; startOrder
     * does nothing while it is null.
     */
    private ExUserItem user;
    /**
     * True while an order tap is waiting for login; startOrder clears it first, so a later event
     * cannot start a second order.
     */
    private boolean pendingOrder;
    /**
     * Start time of the latest loadDetail call; onFinish subtracts it, e.g. a start of 1000 and a
     * finish of 1450 report "450" milliseconds.
     */
    private long requestStartTime;
    /**
     * Built on the first order of a terminated anchor and reused by later taps.
     */
    private BasicAlertDialog continueOrderDialog;
    /**
     * Present only when the page was opened through startWithPayParams; it switches the order
     * button to payment and hides chat.
     */
    private PayParamsItem payParams;

    public static void start(Context context, long anchorId) {
        Intent intent = new Intent(context, AnchorDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("type_anchor_id", anchorId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithPayParams(Context context, long anchorId, PayParamsItem params) {
        Intent intent = new Intent(context, AnchorDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("type_anchor_id", anchorId);
        // The params travel as a Serializable extra, and onCreate casts them back under the same
        // key.
        bundle.putSerializable("PayParamsItem", params);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_detail);
        // The handler must exist before loadDetail runs, because its callbacks post to it.
        handler = new WeakHandler<>(this);
        // Registered here and unregistered in onDestroy, so onMessageEvent can resume a pending
        // order after login while the page exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        anchorId = getIntent().getLongExtra("type_anchor_id", 0);
        payParams = (PayParamsItem) getIntent().getSerializableExtra("PayParamsItem");
        recyclerView = findViewById(R.id.rv_list);
        refreshLayout = findViewById(R.id.refreshLayout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        setErrorRootView(findViewById(R.id.cl_container));
        refreshLayout.a(this);
        refreshLayout.b(false);
        View chatView = findViewById(R.id.tv_chat);
        TextView orderView = findViewById(R.id.tv_order);
        chatView.setOnClickListener(this);
        orderView.setOnClickListener(this);

        // Pay-flow mode: chat is hidden and the order button is relabelled as a next step, which
        // onClick routes to PayActivity.
        if(payParams != null) {
            chatView.setVisibility(View.GONE);
            orderView.setText(R.string.match_next_step);
        }
        // On one's own profile both buttons are hidden; this runs after the pay-mode check, so the
        // order button ends hidden in either mode.
        if(TextUtils.equals(LoginHelper.getLoginValue("user_id"), String.valueOf(anchorId))) {
            chatView.setVisibility(View.GONE);
            orderView.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setHolderConfig(this);
        loadDetail();
    }


    /**
     * Shows loading, then requests the profile by user_id. Success builds every row off the
     * handler and posts message 2, an error code posts message 0 with the code in arg1, and
     * onFinish logs the elapsed time; onRetry calls this again to rebuild the list from scratch.
     */
    private void loadDetail() {
        showLoading();
        requestStartTime = System.currentTimeMillis();
        HttpUrl httpUrl = HttpUrl.parse(ApiUrls.userHomeUrl).newBuilder().addQueryParameter("user_id", String.valueOf(anchorId)).build();
        RequestUtils.enqueue(new Request.Builder().get().url(httpUrl).build(), new DefaultCallback() {
            @Override public void onSuccess(Object o) {
                AnchorDetailUrlItem t = (AnchorDetailUrlItem) o;
                List<HolderItem> items = new ArrayList<>();
                List<CommentItem> commentItems = t.getComments();
                // Stays 0 when the user or ExInfo is missing, so the header then reads 全部评价(0).
                int comment = 0;
                user = t.getExUserItem();
                if(user != null) {
                    ExInfo exInfo = user.getExInfo();
                    if(exInfo != null) {
                        // Brief video first, then each brief image; the strip row is added only if
                        // at least one entry exists, e.g. no video and 3 images give a 3-entry
                        // strip.
                        List<HolderItem> videos = new ArrayList<>();
                        VideoItem briefVideo = exInfo.getBriefVideo();
                        // A video without a URL is left out.
                        if(briefVideo != null && !TextUtils.isEmpty(briefVideo.getUrl())) {
                            HolderItem holderItem = new HolderItem(R.layout.item_person_video);
                            holderItem.setData(briefVideo);
                            videos.add(holderItem);
                        }
                        List<String> images = exInfo.getBriefImages();
                        if(images != null) {
                            for (String image : images) {
                                HolderItem holderItem = new HolderItem(R.layout.item_image);
                                holderItem.setData(image);
                                videos.add(holderItem);
                            }
                        }

                        if(videos.size() > 0) {
                            HolderItem holderItem = new HolderItem(R.layout.item_person_show);
                            holderItem.setData(videos);
                            items.add(holderItem);
                        }
                    }
                    // The info row is added whenever a user is present, even when ExInfo is null.
                    HolderItem userItem = new HolderItem(R.layout.item_person_info);
                    userItem.setData(user);
                    items.add(userItem);
                    if(exInfo != null) {
                        comment = exInfo.getComment();
                        List<SkillPriceItem> priceItems = exInfo.getSkills();
                        // The skill title is added only when at least one skill exists, followed
                        // by one price row per skill in response order.
                        if(priceItems != null && priceItems.size() > 0) {
                            HolderItem titleItem = new HolderItem(R.layout.item_person_title);
                            titleItem.setData(new BlockItem("技能价格"));
                            items.add(titleItem);
                            for (SkillPriceItem priceItem : priceItems) {
                                HolderItem holderItem = new HolderItem(R.layout.item_person_price);
                                holderItem.setData(priceItem);
                                items.add(holderItem);
                            }
                        }

                        ExInfo.Certif certif = exInfo.getCertified();
                        // Certification shows only with a non-empty image list; the row holds the
                        // whole Certif object, not just the images.
                        if(certif != null && certif.getImages() != null && certif.getImages().size() != 0) {
                            HolderItem titleItem = new HolderItem(R.layout.item_person_title);
                            titleItem.setData(new BlockItem("大神认证"));
                            items.add(titleItem);
                            HolderItem holderItem = new HolderItem(R.layout.item_person_score_show);
                            holderItem.setData(exInfo.getCertified());
                            items.add(holderItem);
                        }
                    }
                }
                // The comment header is always added, so a successful load always yields at least
                // one row.
                HolderItem titleItem = new HolderItem(R.layout.item_person_title);
                titleItem.setData(new BlockItem("全部评价(" + comment + ")"));
                items.add(titleItem);

                // The tag row is added only for a non-empty segment list and always sits between
                // the header and the comments.
                if(user != null && user.getExInfo() != null && user.getExInfo().getCommentSegments() != null) {
                    List<ExInfo.CommentSegment> commentSegments = user.getExInfo().getCommentSegments();
                    if(commentSegments.size() > 0){
                        HolderItem holderItem = new HolderItem(R.layout.item_person_tags);
                        holderItem.setData(commentSegments);
                        items.add(holderItem);
                    }
                }
                // Comments come from the response's top level, not from ExInfo, and go last;
                // load-more reads the key of the last one.
                if(commentItems != null) {
                    for (CommentItem commentItem : commentItems) {
                        HolderItem holderItem = new HolderItem(R.layout.item_person_comment);
                        holderItem.setData(commentItem);
                        items.add(holderItem);
                    }
                }
                // The field is assigned only once the list is complete, then message 2 hands it to
                // handlerCallback.
                AnchorDetailActivity.this.items = items;

                Message message = handler.obtainMessage(2);
                handler.sendMessage(message);
            }

            @Override
            public BaseNet<AnchorDetailUrlItem> parseResponse(String response) throws Exception {
                return new Gson().fromJson(response, new TypeToken<BaseNet<AnchorDetailUrlItem>>(){}.getType());
            }

            // The error code travels in arg1 of message 0, where handlerCallback maps it to an
            // empty or error view.
            @Override public void onErrorCode(int code) {
                handler.sendMessage(handler.obtainMessage(0, code, 0));
            }
            @Override public void onFinish() {
                long endTime = System.currentTimeMillis();
                long diff = endTime - requestStartTime;
                // The duration is reported as a string under the personal_load event.
                StatisticsAgent.onEventWithParam(AnchorDetailActivity.this, "personal_load", String.valueOf(diff));
            }
        });
    }


    @Override protected void onStart() {
        super.onStart();
        // onStart also runs when returning from another screen, so detail_skill is logged each
        // time the page becomes visible.
        StatisticsAgent.onEvent(this, "detail_skill");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override protected final void onRetry() {
        super.onRetry();
        loadDetail();
    }

    @Override protected void onStop() {
        super.onStop();
        // Stops the shared AudioPlayer so playback does not go on after the page is hidden.
        AudioPlayer.getInstance().stop();
    }

    /**
     * Called by CommentDrawerFragment's close button; the drawer is removed with the same slide
     * animations it was added with.
     */
    @Override
    public final void onResult(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out, R.anim.push_bottom_in, R.anim.push_bottom_out);
        ft.remove(fragment);
        ft.commit();
    }

    @Override public void handlerCallback(Message msg) {
        switch (msg.what) {
            // 2: 数据加载完成
            case 2 : {
                refreshLayout.j();
                // Message 2 comes from both the first load and load-more, and either way the
                // adapter gets the whole items list again; a null list shows the empty view.
                if(items != null && items.size() != 0) {
                    clearStatusViews();
                    adapter.setItems(items);
                } else {
                    showEmpty();
                }
            }
            break;
            // 0: 请求失败，arg1 为错误码
            case 0 : {
                int code = msg.arg1;
                // Codes 5 and 3 show the empty view; every other code, including 1 and 4, shows
                // the default error view.
                if(code == 5 || code == 3) {
                    showEmpty();
                } else if(code == 1 || code == 4) {
                    showDefaultError();
                } else {
                    showDefaultError();
                }
            }
            break;
            case 3:
                clearStatusViews();
                break;
            case 1:
                showEmpty();
                break;
        }
    }

    @Override public final void onHolderClick(BaseHolder holder) {
        // Only price rows react; the drawer gets the skill plus the anchor's id, name and avatar
        // so it can start an order on its own.
        if(holder instanceof PersonPriceHolder) {
            SkillPriceItem priceItem = (SkillPriceItem) ((PersonPriceHolder) holder).getData();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            CommentDrawerFragment commentFragment = CommentDrawerFragment.newInstance(priceItem, anchorId, user.getName(), user.getAvatar());
            ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out, R.anim.push_bottom_in, R.anim.push_bottom_out);
            ft.replace(R.id.fl_container, commentFragment);
            // Being on the back stack, the drawer also closes with the system Back key, not only
            // through onResult.
            ft.addToBackStack(CommentDrawerFragment.class.getName());
            ft.commit();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载更多评论，从当前最后一条评论之后开始
     */
    @Override
    public final void a(final h refreshintent) {
        // The key stays empty when there are no rows or the last row is not a comment, e.g. a
        // profile without comments ends with the header or tag row; the request then sends an
        // empty after.
        String key = "";
        if(items != null) {
            int size = items.size();
            if(size != 0) {
                HolderItem item = items.get(size - 1);
                if(item == null) {
                    key = "";
                } else {
                    Object object = item.getData();
                    if(object instanceof CommentItem) {
                        key = ((CommentItem) object).getKey();
                    } else {
                        key = "";
                    }
                }
            } else {
                key = "";
            }
        } else {
            key = "";
        }
        // Asks for at most 20 comments after that key for the same anchor id.
        HttpUrl httpUrl = HttpUrl.parse(ApiUrls.commentContentListUrl)
            .newBuilder().addQueryParameter("user_id", String.valueOf(anchorId))
            .addQueryParameter("after", key)
            .addQueryParameter("limit", "20").build();
        RequestUtils.enqueue(new Request.Builder().get().url(httpUrl).build(), new DefaultCallback() {
            @Override public void onSuccess(Object o) {
                CommentUrlItem t = (CommentUrlItem) o;
                if(t != null) {
                    List<CommentItem> commentItems = t.getComments();
                    if(commentItems != null) {
                        for (CommentItem commentItem : commentItems) {
                            HolderItem holderItem = new HolderItem(R.layout.item_person_comment);
                            holderItem.setData(commentItem);
                            // New rows are appended to the list loadDetail built, so their keys
                            // feed the next load-more call.
                            items.add(holderItem);
                        }
                    }
                }
            }

            @Override public BaseNet<CommentUrlItem> parseResponse(String response) throws Exception {
                return new Gson().fromJson(response, new TypeToken<BaseNet<CommentUrlItem>>(){}.getType());
            }

            @Override
            public void onFinish() {
                // The redraw is posted from onFinish rather than onSuccess, so the list is re-set
                // with whatever items now holds.
                Message message = handler.obtainMessage(2);
                handler.sendMessage(message);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_chat:
                if(LoginHelper.isLoggedIn()) {
                    // Chat opens a one-to-one conversation keyed by the anchor id as a string;
                    // logged-out users get login instead, and the click is logged either way.
                    ChatActivity.start(this, String.valueOf(anchorId), TIMConversationType.C2C);
                } else {
                    LoginActivity.start(this);
                }
                StatisticsAgent.onEvent(this, "chat_personal_click");
                break;
            case R.id.tv_order:
                // In pay-flow mode the tap goes straight to payment without the login or order
                // checks, and the break also skips the order_personal_click event.
                if(payParams != null) {
                    PayActivity.start(this, payParams);
                    break;
                } else if(LoginHelper.isLoggedIn()) {
                    // Set here only for symmetry with the login path; startOrder clears it at
                    // once.
                    pendingOrder = true;
                    startOrder();
                } else {
                    // The order resumes through onMessageEvent once login succeeds.
                    pendingOrder = true;
                    // Logged-out taps open login and leave pendingOrder true until onMessageEvent
                    // sees a true flag.
                    LoginActivity.start(this);
                }
                StatisticsAgent.onEvent(this, "order_personal_click");
                break;
        }
    }

    /**
     * Clears pendingOrder and then does nothing if the user has not loaded. A terminated status
     * needs confirmation in the dialog before placeOrder runs; any other status, or no ExInfo,
     * orders at once.
     */
    private void startOrder() {
        pendingOrder = false;
        if(user != null) {
            if(user.getExInfo() != null && TextUtils.equals(user.getExInfo().getStatus(), "terminated")) {
                if(continueOrderDialog == null) {
                    continueOrderDialog = new BasicAlertDialog(this, getString(R.string.continue_order_hint), "", getString(R.string.str_order_continue), new BasicAlertDialog.OnConfirmListener() {
                        @Override public void onConfirm() {
                            placeOrder();
                        }
                    });
                }
                continueOrderDialog.show();
            } else {
                placeOrder();
            }
        }
    }

    /**
     * Carries only the anchor id, name and avatar; no skill is passed to PlaceOrderActivity.
     */
    final void placeOrder() {
        PayParamsItem paramsItem = new PayParamsItem();
        paramsItem.setAnchorId(anchorId);
        paramsItem.setName(user.getName());
        paramsItem.setImageUrl(user.getAvatar());
        PlaceOrderActivity.start(this, paramsItem);
    }

    /**
     * Runs on the main thread; events with a false flag, or arriving with no pending tap, are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetCallbacks.BoolHolder event){
        if(event.getFlag() && pendingOrder){
            startOrder();
        }
    }
}
