// Stand-in for the Tencent IM SDK's TIMMessageListener: messages that arrived from the server.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> list);
}
