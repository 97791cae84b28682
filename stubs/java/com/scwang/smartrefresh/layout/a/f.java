// Stand-in for SmartRefreshLayout 1.x's common header/footer interface: the members the
// first-commit wrappers (b.b, b.c) and ClassicsNoTitleHeader override.
package com.scwang.smartrefresh.layout.a;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface f {

    @NonNull
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Called once when the layout takes the view, with the layout's kernel. */
    void a(g kernel);

    /** Called when the layout's state changes. */
    void a(RefreshState newState);

    /** Called when a refresh (header) or load more (footer) starts, with the view's height. */
    void a(h layout, int height);

    /** Called when it finishes; returns how long the view wants to show the result, in ms. */
    int a(boolean success);

    /** Whether the view spans the whole layout horizontally; unused by the stand-in. */
    boolean a();

    /** Horizontal drag offset; unused by the stand-in. */
    void a(int offset);
}
