// Stand-in for the IM demo's ChatView: a message list view that also sends.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMMessage;

public interface ChatView extends OrderMsgView {
    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);
}
