// Stand-in for the IM demo's message list view (here named as the app names it): what a presenter shows.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface OrderMsgView {
    /**
     * One new message of the conversation.
     */
    void showMessage(TIMMessage message);

    /**
     * A page of older messages, newest first.
     */
    void showMessage(List<TIMMessage> messages);

    void showRevokeMessage(TIMMessageLocator locator);

    /**
     * Called before the whole conversation is shown again (after the first sync of a login).
     */
    void clearAllMessage();

    void showToast(String message);
}
