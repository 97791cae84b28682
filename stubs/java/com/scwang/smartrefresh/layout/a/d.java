// Stand-in for SmartRefreshLayout 1.x's refresh footer interface (a.d), as the footer wrapper b.b
// implements it.
package com.scwang.smartrefresh.layout.a;

public interface d extends f {
}
