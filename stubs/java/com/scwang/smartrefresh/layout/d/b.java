// Stand-in for SmartRefreshLayout 1.x's density converter (d.b): dp to pixels on the system
// display metrics.
package com.scwang.smartrefresh.layout.d;

import android.content.res.Resources;

public class b {

    /** dp to pixels, rounded. */
    public int c(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
