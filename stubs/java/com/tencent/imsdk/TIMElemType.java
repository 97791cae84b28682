// Stand-in for the Tencent IM SDK's TIMElemType: the element kinds the stand-in server carries.
package com.tencent.imsdk;

public enum TIMElemType {
    Text,
    Image,
    Custom
}
