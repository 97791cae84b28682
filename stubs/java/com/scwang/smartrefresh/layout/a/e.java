// Stand-in for SmartRefreshLayout 1.x's refresh header interface (a.e), as ClassicsNoTitleHeader
// and the header wrapper b.c implement it.
package com.scwang.smartrefresh.layout.a;

public interface e extends f {

    /** Pulling: percent of the header height, offset in pixels. */
    void a(float percent, int offset, int headerHeight);

    /** Releasing: percent of the header height, offset in pixels. */
    void b(float percent, int offset, int headerHeight);
}
