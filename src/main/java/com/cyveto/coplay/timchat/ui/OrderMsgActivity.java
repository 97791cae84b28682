/*
 * Lists the order messages of one C2C conversation, whose peer comes from the "identify" extra.
 * OrderMsgPresenter feeds it through the OrderMsgView callbacks. The messages list keeps items
 * oldest first. A batch from showMessage(List) is put in front, a single message is appended, and
 * the view scrolls to the end each time. The presenter is created and marked read in onCreate and
 * started once the views are wired. It is marked read again on resume and pause and stopped in
 * onDestroy. b passes the oldest stored message to the presenter as its anchor.
 */
package com.cyveto.coplay.timchat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderMsgItem;
import com.cyveto.coplay.timchat.adapter.OrderMsgAdapter;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.CustomMessage;
import com.cyveto.coplay.timchat.model.MessageFactory;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.util.DisplayUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.c;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.presenter.OrderMsgPresenter;
import com.tencent.qcloud.presentation.viewfeatures.OrderMsgView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单消息
 */
public class OrderMsgActivity extends BaseActivity implements c, OrderMsgView {
    private OrderMsgAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private h refreshLayout;
    private OrderMsgPresenter presenter;
    /**
     * Index 0 holds the oldest item and the last index the newest.
     */
    private List<OrderMsgItem> messages = new ArrayList<>();
    private String identify;
    private Handler handler = new Handler();

    /**
     * The customer id travels as the "identify" extra, which onCreate reads to build the
     * presenter.
     */
    public static void start(Context context, String customer) {
        Intent intent = new Intent(context, OrderMsgActivity.class);
        intent.putExtra("identify", customer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_msg);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.chat_title));

        StatisticsAgent.onEvent(this, "ordermessagepage");
        identify = getIntent().getStringExtra("identify");

        presenter = new OrderMsgPresenter(this, identify, TIMConversationType.C2C);
        presenter.readMessages();

        adapter = new OrderMsgAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.order_msg_list);
        setErrorRootView(findViewById(R.id.order_error_layout));
        refreshLayout = (h) findViewById(R.id.refreshLayout);
        refreshLayout.c(false);
        refreshLayout.b(this);//设置加载监听
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Started only after the adapter and refresh layout are set, since the presenter's
        // callbacks use both.
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.readMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.readMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }


    @Override
    public final void b(h refreshLayout) {
        // With an empty list the anchor stays null.
        TIMMessage lastMessage = null;
        if(messages.size()>0){
            lastMessage = messages.get(0).getMessage().getTimMessage();
        }
        presenter.getMessage(lastMessage);
    }
    @Override
    public void showMessage(TIMMessage message) {
        // A null message only redraws the current list.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            ChatMessage mChatMessage = MessageFactory.getMessage(message);
            if (mChatMessage == null) {
                return;
            }
            // The new item's previous message is the newest one stored, or null when the list is
            // empty.
            if (messages.size() == 0) {
                mChatMessage.setPreviousMessage((TIMMessage) null);
            } else {
                mChatMessage.setPreviousMessage(messages.get(messages.size() - 1).getMessage().getTimMessage());
            }
            OrderMsgItem item = new OrderMsgItem(mChatMessage);

            // Invalid items are dropped. A valid one goes into both the list and the adapter, and
            // any status view is cleared.
            if (item.isValid()) {
                messages.add(item);
                adapter.addItem(item);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                clearStatusViews();
            }
        }
    }
    @Override
    public void showMessage(List<TIMMessage> message) {
        refreshLayout.y();
        // The batch is read newest first: each item's previous message is the next element, and
        // the last element gets null. Inserting each valid item at index 0 reverses the order.
        // E.g. [m3, m2, m1] ends as [m1, m2, m3] ahead of the items already stored. Deleted
        // messages and TYPING custom messages are skipped.
        for (int j = 0; j < message.size(); j++) {
            ChatMessage mChatMessage = MessageFactory.getMessage(message.get(j));
            if (mChatMessage == null || message.get(j).status() == TIMMessageStatus.HasDeleted)
                continue;
            if (mChatMessage instanceof CustomMessage && ((CustomMessage) mChatMessage).getType() == CustomMessage.Type.TYPING)
                continue;
            if (j != message.size()-1) {
                mChatMessage.setPreviousMessage(message.get(j + 1));
            } else {
                mChatMessage.setPreviousMessage((TIMMessage) null);
            }
            OrderMsgItem e = new OrderMsgItem(mChatMessage);
            if (e.isValid())
                messages.add(0,new OrderMsgItem(mChatMessage));
        }
        // The whole list replaces the adapter's items. The empty state shows only when the adapter
        // ends with no items.
        if (messages.size() > 0){
            adapter.setItems(messages);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(adapter.getItemCount()-1);
        }
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            clearStatusViews();
        }

    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // The adapter is redrawn once for each stored message that matches the revoked locator.
        for (OrderMsgItem item : messages) {
            TIMMessageExt ext = new TIMMessageExt(item.getMessage().getTimMessage());
            if (ext.checkEquals(locator)) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void clearAllMessage() {
        // Only the local list is emptied; the adapter is not told.
        messages.clear();
    }
    @Override
    public void showToast(String message) {

    }
}
