// Stand-in for the IM demo's message presenter (here named as the app names it): pages of one conversation,
// its new messages as they arrive, and marking it read.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.viewfeatures.OrderMsgView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OrderMsgPresenter implements Observer {
    private static final int PAGE_SIZE = 20;
    private final OrderMsgView view;
    private final String identify;
    private final TIMConversationType type;

    public OrderMsgPresenter(OrderMsgView view, String identify, TIMConversationType type) {
        this.view = view;
        this.identify = identify == null ? "" : identify;
        this.type = type;
    }

    /**
     * Looked up each time, as a new login replaces the conversations.
     */
    protected final TIMConversation conversation() {
        return TIMManager.getInstance().getConversation(type, identify);
    }

    public void start() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        getMessage(null);
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    /**
     * Shows the page before last (the newest page when last is null).
     */
    public void getMessage(TIMMessage last) {
        conversation().getMessage(PAGE_SIZE, last, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                view.showToast(desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                view.showMessage(messages);
            }
        });
    }

    public void readMessages() {
        conversation().setReadMessage();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof RefreshEvent) {
            view.clearAllMessage();
            getMessage(null);
        } else if (data instanceof TIMMessage) {
            TIMMessage message = (TIMMessage) data;
            if (message.getConversation() != null && identify.equals(message.getConversation().getPeer())) {
                view.showMessage(message);
            }
        }
    }
}
