// Stand-in for the IM demo's ChatPresenter: a conversation's messages as OrderMsgPresenter shows them, plus
// sending.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

public class ChatPresenter extends OrderMsgPresenter {
    private final ChatView view;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        super(view, identify, type);
        this.view = view;
    }

    /**
     * The message is shown at once (sending) and the view is told how the send ended.
     */
    public void sendMessage(final TIMMessage message) {
        conversation().sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                view.onSendMessageSuccess(msg);
            }
        });
        view.showMessage(message);
    }
}
