// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (a.h): the members the app calls
// on a layout it holds as h.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.a;
import com.scwang.smartrefresh.layout.c.c;

public interface h {

    /** Enables or disables load more. */
    h c(boolean enabled);

    /** Sets the refresh listener. */
    h b(c listener);

    /** Sets the load more listener. */
    h b(a listener);

    /** Ends a running load more. */
    h x();

    /** Ends a running refresh. */
    h y();

    /** Turns off pulling to refresh, for screens that load once. */
    h z();
}
