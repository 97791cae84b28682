// Stand-in for SmartRefreshLayout 1.x's RefreshState: the states the layout moves through and the
// header reacts to.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    Loading
}
