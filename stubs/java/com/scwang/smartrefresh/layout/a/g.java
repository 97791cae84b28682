// Stand-in for SmartRefreshLayout 1.x's kernel (a.g) handed to headers and footers: the two calls
// they make, each asking the layout to paint a background colour behind the header or footer.
package com.scwang.smartrefresh.layout.a;

public interface g {

    /** Background colour behind the header; 0 for none. */
    g b(int color);

    /** Background colour behind the footer; 0 for none. */
    g c(int color);
}
