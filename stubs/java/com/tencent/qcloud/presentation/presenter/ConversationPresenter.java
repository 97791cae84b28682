// Stand-in for the IM demo's ConversationPresenter: the conversation list, shown again whenever messages arrive.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.Observable;
import java.util.Observer;

public class ConversationPresenter implements Observer {
    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
    }

    public void start() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    public void getConversation() {
        view.initView(TIMManager.getInstance().getConversationList());
    }

    /**
     * The demo hands each message to the view; this stub rebuilds the whole list on every
     * notification.
     */
    @Override
    public void update(Observable observable, Object data) {
        getConversation();
    }
}
