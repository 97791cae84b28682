// Stand-in for the Tencent IM SDK's TIMLogLevel: log levels (the stand-in does not log).
package com.tencent.imsdk;

public enum TIMLogLevel {
    OFF,
    ERROR,
    WARN,
    INFO,
    DEBUG
}
