/*
 * Wraps an arbitrary view so it can stand in for a d, tagging the view when constructed. Most
 * callbacks are empty, a() returns false and a(boolean) returns 0. The real work is choosing and
 * caching a SpinnerStyle, and handing the kernel the layout params' a value.
 */
package com.scwang.smartrefresh.layout.b;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 尾巴包装类(包装外部尾巴视图)
 */

public final class b implements com.scwang.smartrefresh.layout.a.d {
    private View a;
    private SpinnerStyle b;

    public b(View wrapper) {
        a = wrapper;
        // The key is the tag string's own hashCode, so the tag can be read back under that
        // computed key.
        wrapper.setTag("TAG_REFRESH_FOOTER_WRAPPER".hashCode(), "TAG_REFRESH_FOOTER_WRAPPER");
    }

    @NonNull
    @Override
    public View getView() {
        return a;
    }

    @Override
    public void a(RefreshState newState) {

    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(h layout, int offset) {

    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Resolved once and cached in b: an explicit style in SmartRefreshLayout.LayoutParams
        // wins, else height 0 gives Scale and any other height, or no params, gives Translate.
        if (b != null) {
            return b;
        }
        ViewGroup.LayoutParams lp = a.getLayoutParams();
        if (lp instanceof SmartRefreshLayout.LayoutParams) {
            b = ((SmartRefreshLayout.LayoutParams) lp).b;
            if (b != null) {
                return b;
            }
        }
        if (lp != null && lp.height == 0) {
            b = SpinnerStyle.Scale;
        } else {
            b = SpinnerStyle.Translate;
        }
        return b;
    }

    @Deprecated
    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
    }

    @Override
    public void a(g kernel) {
        ViewGroup.LayoutParams lp = a.getLayoutParams();
        // Other or null params pass nothing to the kernel.
        if (lp instanceof SmartRefreshLayout.LayoutParams) {
            kernel.c(((SmartRefreshLayout.LayoutParams) lp).a);
        }
    }

    @Override
    public void a(int offset) {

    }

    @Override
    public int a(boolean success) {
        return 0;
    }
}
