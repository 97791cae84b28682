// Stand-in for SmartRefreshLayout 1.x's refresh listener (c.c).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface c {

    /** A refresh was started on the layout. */
    void b(h layout);
}
