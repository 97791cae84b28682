// Stand-in for the Tencent IM SDK's TIMConversationType: only one-to-one (C2C) chats are served.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
