// Stand-in for the IM demo's ConversationView: shows the user's conversations.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMConversation;

import java.util.List;

public interface ConversationView {
    void initView(List<TIMConversation> conversationList);
}
