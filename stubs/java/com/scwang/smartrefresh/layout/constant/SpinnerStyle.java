// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle: how a header or footer moves; the ordinals
// match the srlClassicsSpinnerStyle attribute values in stubs/res/values/attrs.xml.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}
