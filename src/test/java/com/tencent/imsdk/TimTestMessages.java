package com.tencent.imsdk;

/**
 * Test-only: IM messages with a chosen time, as if read from the stand-in server.
 */
public final class TimTestMessages {

    private TimTestMessages() {
    }

    public static TIMMessage text(String sender, boolean self, long time, String text) {
        TIMMessage msg = new TIMMessage();
        msg.sender = sender;
        msg.self = self;
        msg.time = time;
        msg.seq = time;
        msg.status = TIMMessageStatus.SendSucc;
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        return msg;
    }
}
