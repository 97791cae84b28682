// Stand-in for SmartRefreshLayout 1.x's load more listener (c.a).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface a {

    /** A load more was started on the layout. */
    void a(h layout);
}
