// Stand-in for the Tencent IM SDK's TIMCustomElem: app-defined data, as the server's order notices carry.
package com.tencent.imsdk;

import java.nio.charset.Charset;

public class TIMCustomElem extends TIMElem {
    String data = "";
    String desc = "";
    String ext = "";

    public byte[] getData() {
        return data.getBytes(Charset.forName("UTF-8"));
    }

    public String getDesc() {
        return desc;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
