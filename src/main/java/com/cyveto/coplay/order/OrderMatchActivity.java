/*
 * Fetches companions that match a skill option and partition, lists them, and starts payment for
 * the chosen one. The MatchParamsItem from the intent drives the request in onCreate and onRetry
 * and also fills each PayParamsItem built by buildPayParams. The request callback parses the user
 * list and posts it to a WeakHandler as message 1, or posts a NetError as message 2.
 * handlerCallback then shows the list, an empty state or an error. The screen subscribes to the
 * event bus while alive and closes itself when a PayFinishEvent arrives.
 */
package com.cyveto.coplay.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.listener.OrderCountdownListener;
import com.cyveto.coplay.order.bean.MatchParamsItem;
import com.cyveto.coplay.pay.bean.PayFinishEvent;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.pay.ui.PayActivity;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.holder.HolderItem;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.NetworkUtils;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.a.h;
import com.tencent.qcloud.ui.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建订单-陪玩匹配
 */

public class OrderMatchActivity extends BaseActivity implements View.OnClickListener,
        OrderCountdownListener,IHandlerMessage{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OrderAdapter adapter;
    private CommonTitleBar titleBar;
    private h refreshLayout;

    private MatchParamsItem params; //陪玩匹配参数
    /**
     * Created in onCreate only when params is present, before the request that posts to it.
     */
    private Handler handler;
    /**
     * Selects the row layout in handlerCallback; only two codes produce rows.
     */
    private String style; //下单页面类型

    private View nextStepButton;
    /**
     * Taken from params and reused by onRetry.
     */
    private String skillOptionId;
    /**
     * Set from message 1 and indexed by the next-step click and onCountdownTick, so positions
     * refer to this list's order.
     */
    private List<ExUserItem> anchors; //匹配的主播

    /**
     * Logged-out callers are sent to the login screen instead, and params and style are not passed
     * on.
     */
    public static void start(Context context, MatchParamsItem params,String style) {

        if (LoginHelper.isLoggedIn()) {
            Intent intent = new Intent(context, OrderMatchActivity.class);
            intent.putExtra("params", params);
            intent.putExtra("style", style);
            context.startActivity(intent);
        } else {
            LoginActivity.start(context);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_match);
        // Registered here and unregistered in onDestroy, so a PayFinishEvent can close this screen
        // after payment.
        EventBus.getDefault().register(this);

        refreshLayout = (h) findViewById(R.id.refreshLayout);
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.order_list);
        refreshLayout.z();
        refreshLayout.c(false);
        nextStepButton = findViewById(R.id.next_step_btn);
        setErrorRootView(findViewById(R.id.list_root));
        nextStepButton.setOnClickListener(this);
        StatisticsAgent.onEvent(this,"matchingpage");

        params = (MatchParamsItem) getIntent().getSerializableExtra("params");
        style =  getIntent().getStringExtra("style");
        // Without match params, no adapter, handler or request is set up.
        if (params != null) {

            skillOptionId = params.getSkillOptionId();
            handler = new WeakHandler<>(this);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            adapter = new OrderAdapter(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            showLoading();
            requestAnchors(skillOptionId,params.getPartId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(PayFinishEvent event){
        finish();
    }

    @Override
    public void handlerCallback(Message message) {

        switch (message.what) {

            case 1: //陪玩匹配成功

                clearStatusViews();
                anchors =(List<ExUserItem>) message.obj;
                if (anchors == null || anchors.size() == 0) {//没有当前符合条件的陪玩
                    showEmpty();
                    nextStepButton.setVisibility(View.GONE);
                } else {

                    List<HolderItem> items = new ArrayList<>();
                    int layoutId = -1;
                    // The row layout depends on style: each of two codes picks its own layout, and
                    // any other value leaves layoutId at -1, so no rows are built and the empty
                    // state shows.
                    if (TextUtils.equals("10001", style)) {

                        layoutId = R.layout.item_match_king;
                    } else if(TextUtils.equals("10002", style)){

                        layoutId = R.layout.item_match_other;
                    }

                    if (layoutId != -1){

                        for (int index = 0; index < anchors.size(); index++) { //构造陪玩列表

                            HolderItem item = new HolderItem(layoutId);
                            item.setData(anchors.get(index));
                            items.add(item);
                        }
                    }

                    if (items.size() == 0) {
                        showEmpty();
                        nextStepButton.setVisibility(View.GONE);
                    } else {
                        // The title shows the number of matched anchors, formatted into the string
                        // resource.
                        titleBar.setTitleText(getString(R.string.match_anchor_list, anchors.size()));
                        adapter.setItems(items);
                        nextStepButton.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 2: //陪玩匹配失败

                clearStatusViews();
                // The text shown is chosen between a data error and a network error by checking
                // connectivity at the time of the failure.
                showErrorMessage(NetworkUtils.isNetworkAvailable(this) ? getString(R.string.net_data_error) :
                        getString(R.string.network_error));
                nextStepButton.setVisibility(View.GONE);
                NetErrorHandler.handleError(this,(NetError)message.obj);

                break;
            default:
                break;
        }
    }

    /**
     * Builds a GET request with the skill option and partition ids as query parameters, then hands
     * the parsed list or the error to the handler.
     */
    private void requestAnchors(String skillOptionId,String skillPartitionId) {

        HttpUrl.Builder builder = HttpUrl.parse("https://api.example/api/v1/android/user/recommend/content/list").newBuilder();
        builder.addQueryParameter("skill_option_id", skillOptionId);
        builder.addQueryParameter("skill_partition_id",skillPartitionId);
        Request request = new Request.Builder().get().url(builder.build()).build();

        DefaultCallback callback = new DefaultCallback() {

            // Reads data.user as an array and converts each element into an ExUserItem with Gson.
            // Returns null when the body is empty or data or user is missing; otherwise returns a
            // BaseNet holding the list with errno set to 10000.
            @Override
            public final BaseNet parseResponse(String value) throws Exception{

                BaseNet<List<ExUserItem>> baseNet = null;
                if (!TextUtils.isEmpty(value)) {
                    JSONObject topObject = new JSONObject(value);
                    JSONObject baseObject = JsonUtils.optJsonObject(topObject,"data");
                    if (baseObject != null){
                        JSONArray listArrays = JsonUtils.optJsonArray(baseObject,"user");
                        if (listArrays != null){
                            baseNet = new BaseNet<>();
                            List<ExUserItem> itemList = new ArrayList<>();
                            Gson gson = new Gson();

                            JSONObject userObject = null;
                            for (int index = 0; index < listArrays.length(); index++){

                                userObject = listArrays.getJSONObject(index);
                                itemList.add(gson.fromJson(userObject.toString(),ExUserItem.class));
                            }

                            baseNet.setData(itemList);
                            baseNet.setErrno(10000);
                        }
                    }
                }

                return baseNet;
            }

            @Override
            public final void onSuccess(Object data) {

                List<ExUserItem> list = (List<ExUserItem>) data;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = list;
                handler.sendMessage(message);
            }

            @Override
            public final void onError(NetError error) {

                Message message = Message.obtain();
                message.what = 2;
                message.obj = error;
                handler.sendMessage(message);
            }
        };

        RequestUtils.enqueue(request,callback);
    }

    /**
     * Repeats the same request with the stored ids, showing loading first.
     */
    @Override
    protected final void onRetry() {

        super.onRetry();
        showLoading();
        requestAnchors(skillOptionId,params.getPartId());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.next_step_btn:

                //进入支付页面
                if (adapter != null && adapter.getQuantity() >= 0) {

                    // getQuantity() is used as an index into anchors, whose order matches the rows
                    // built from it, so the value must be below anchors.size().
                    PayParamsItem params = buildPayParams(anchors.get(adapter.getQuantity()));
                    PayActivity.start(this, params);
                }
            break;

            default:
            break;
        }
    }

    /**
     * Opens the detail page of the anchor at position, with pay params already built for that
     * anchor; negative positions are ignored.
     */
    @Override
    public final void onCountdownTick(int position, long anchorId) {

        if (position >= 0) {
            AnchorDetailActivity.startWithPayParams(this,anchorId,buildPayParams(anchors.get(position)));
        }
    }

    /**
     * Combines the chosen anchor's avatar, id and name with the match params. The local variable
     * shadows the field of the same name, so the match values are read through this.params.
     */
    private PayParamsItem buildPayParams(ExUserItem item){

        PayParamsItem params = new PayParamsItem();
        params.setArea(this.params.getPartName());
        params.setImageUrl(item.getAvatar());
        params.setAnchorId(item.getId());
        params.setName(item.getName());
        // The number is a string in the match params and must parse as a decimal int; otherwise
        // Integer.valueOf throws NumberFormatException.
        params.setNum(Integer.valueOf(this.params.getNumber()));
        // The skill text joins the skill name and option name directly.
        params.setSkill(this.params.getSkillName() + this.params.getSkillOptionName());
        params.setSkillOptionId(this.params.getSkillOptionId());
        params.setSkillPartitionId(this.params.getPartId());
        params.setNickname(this.params.getNickname());
        params.setUnit(this.params.getUnit());

        return params;
    }
}
