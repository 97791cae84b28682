/*
 * Lists a taker's finished income orders, ten per page. The refresh handler b and the load-more
 * handler a each set loadingMore and call requestIncomeDetail, which pages from the key of the
 * last loaded order. The network callbacks only wrap their result in a Message: what 1 for success
 * and 2 for an error. handlerCallback, reached through a WeakHandler, then updates orderItems and
 * the views. Every successful page rebuilds the adapter's whole list from orderItems.
 */
package com.cyveto.coplay.taker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.taker.adapter.TakerRecyclerAdapter;
import com.cyveto.coplay.taker.bean.TakeOrderItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.holder.HolderItem;
import com.cyveto.sports.common.util.DisplayUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.a;
import com.scwang.smartrefresh.layout.c.c;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class MyIncomeDetailActivity extends BaseActivity implements IHandlerMessage, a, c {

    private h refreshLayout;
    private RecyclerView recyclerView;
    private TakerRecyclerAdapter adapter;
    /**
     * True while the current request appends a page. It decides whether the cursor is sent,
     * whether orderItems is cleared and whether empty or error views may appear. Each new request
     * overwrites it before any earlier response is handled.
     */
    private boolean loadingMore;
    private Handler handler;
    /**
     * Holds all orders loaded so far, in the order received; the key of its last element is the
     * paging cursor.
     */
    private ArrayList<OrderItem> orderItems = new ArrayList<>();

    public static void start(Context context){
        Intent intent = new Intent(context, MyIncomeDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taker_income_detail);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.income_detail_title_bar));
        StatisticsAgent.onEvent(this, "incomedetailpage");
        // Messages sent to this handler are delivered to handlerCallback below.
        handler = new WeakHandler<>(this);
        setErrorRootView(findViewById(R.id.root_view));
        recyclerView = (RecyclerView)findViewById(R.id.income_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (h)findViewById(R.id.income_detail_refresh_layout);
        refreshLayout.c(true);
        // The casts pick which b overload receives the activity, since it implements both a and c.
        refreshLayout.b((c) this);
        refreshLayout.b((a) this);
        adapter = new TakerRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        showLoading();
        // The first page is loaded by calling the refresh handler directly, which also resets
        // loadingMore to false.
        b(refreshLayout);
    }

    private void requestIncomeDetail(){
        HttpUrl.Builder builder = HttpUrl.parse(
                "https://api.service.example/pay/v1/android/purchase/order/bill").newBuilder();
        builder.addQueryParameter("token", LoginHelper.getLoginValue("user_token"));
        builder.addQueryParameter("type", "income");
        builder.addQueryParameter("option", "finished");
        // When loading more, continue after the last loaded order
        String last = "";
        if(loadingMore && orderItems.size() > 0){
            last = orderItems.get(orderItems.size() - 1).getKey();
        }
        if (!TextUtils.isEmpty(last)){
            builder.addQueryParameter("after", last);
        }
        builder.addQueryParameter("limit", "10");

        // The callbacks touch no views; each forwards its result as a Message so handlerCallback
        // applies it.
        RequestUtils.enqueue(new Request.Builder().get().url(builder.build()).build(),
                new DataCallback<TakeOrderItem>(){


                    @Override
                    public final void onFinish() {
                    }

                    @Override
                    public final void onSuccess(TakeOrderItem item) {
                        // Message.obtain reuses a pooled instance. what 1 marks success, and obj
                        // holds the parsed item, which may be null.
                        android.os.Message message = android.os.Message.obtain();
                        message.what = 1;
                        message.obj = item;
                        handler.sendMessage(message);
                    }

                    @Override
                    public final BaseNet<TakeOrderItem> parseResponse(String json)
                            throws Exception{
                        // The TypeToken keeps the generic argument, so Gson parses the payload as
                        // TakeOrderItem and not as a plain map.
                        return new Gson().fromJson(json,
                                new TypeToken<BaseNet<TakeOrderItem>>() {}.getType());
                    }

                    @Override
                    public final void onError(NetError error) {
                        android.os.Message message = android.os.Message.obtain();
                        message.what = 2;
                        message.obj = error;
                        handler.sendMessage(message);
                    }
                });
    }

    @Override
    public void handlerCallback(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                final Object obj = msg.obj;
                // Both cases first call the same two refresh-layout methods and clear status views
                // before looking at the result.
                refreshLayout.x();
                refreshLayout.y();
                clearStatusViews();
                // A null or empty page shows the empty message only on a refresh with nothing
                // shown yet. During a load-more, or with orders already listed, the list stays as
                // it is.
                if (obj == null) {
                    if(!loadingMore && orderItems.size() == 0){
                        showEmptyMessage(getString(R.string.no_income_detail));
                    }
                    return;
                } else {
                    TakeOrderItem takeOrderItem = (TakeOrderItem)obj;
                    // The cast requires getOrders to return an ArrayList; any other List type
                    // would throw ClassCastException here.
                    ArrayList<OrderItem> items = (ArrayList<OrderItem>) takeOrderItem.getOrders();
                    if (items == null || items.size() == 0){
                        if(!loadingMore && orderItems.size() == 0){
                            showEmptyMessage(getString(R.string.no_income_detail));
                        }
                        return;
                    }
                    // A refresh replaces the list and a load-more appends to it. For example, 10
                    // loaded orders plus a 7-order page give 17 orders, and all 17 are wrapped
                    // again below.
                    if(!loadingMore){
                        orderItems.clear();
                    }
                    orderItems.addAll(items);
                    TakerRecyclerAdapter detailAdapter = this.adapter;
                    List<HolderItem> holderItems = new ArrayList<>();
                    // Each order is wrapped in a new HolderItem bound to the income detail item
                    // layout, and the full list is handed to the adapter.
                    for (OrderItem item : orderItems){
                        HolderItem holderItem = new HolderItem(R.layout.item_taker_income_detail);
                        holderItem.setData(item);
                        holderItems.add(holderItem);
                    }
                    detailAdapter.setItems(holderItems);
                    return;
                }
            case 2:
                refreshLayout.x();
                refreshLayout.y();
                clearStatusViews();
                // instanceof is false for null, so a missing or foreign obj falls to the default
                // error view.
                if(msg != null && msg.obj != null && msg.obj instanceof NetError)
                {
                    NetError error = (NetError)msg.obj;
                    if (error == null){
                        showDefaultError();
                    }else{
                        int errCode = error.getErrorCode();
                        // Status views change only when nothing is listed and this is not a
                        // load-more. Error code 3 is shown as the empty message and any other code
                        // as the default error. NetErrorHandler is called for every NetError
                        // either way.
                        if (!loadingMore && orderItems != null && orderItems.size() == 0){
                            if(errCode == 3){
                                showEmptyMessage(getString(R.string.no_income_detail));
                            }else{
                                showDefaultError();
                            }
                        }
                        NetErrorHandler.handleError(this, error);
                    }
                }else {
                    showDefaultError();
                }
                return;
        }
    }

    @Override
    public final void a(h layout) {
        loadingMore = true;
        requestIncomeDetail();
    }

    @Override
    public final void b(h layout) {
        loadingMore = false;
        requestIncomeDetail();
    }

    @Override
    protected final void onRetry() {
        // The guard skips a retry if onCreate has not yet assigned refreshLayout; otherwise the
        // retry shows loading and refreshes like the first load.
        if(refreshLayout != null){
            showLoading();
            b(refreshLayout);
        }
    }
}
