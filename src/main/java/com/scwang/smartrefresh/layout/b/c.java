/*
 * Wraps an arbitrary view as an e, tagging it when constructed. Its callbacks are empty except
 * two: getSpinnerStyle picks and caches a SpinnerStyle, and a(g) passes the layout params' a value
 * to the kernel's b. a() returns false and a(boolean) returns 0.
 */
package com.scwang.smartrefresh.layout.b;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 包装外部的 Header 到内部去支持拓展视图
 */

public final class c implements e {
    private View a;
    private SpinnerStyle b;

    public c(View wrapper) {
        a = wrapper;
        // Tagged under the hashCode of the tag string itself, so the tag can be read back with
        // that key.
        wrapper.setTag("TAG_REFRESH_HEADER_WRAPPER".hashCode(), "TAG_REFRESH_HEADER_WRAPPER");
    }

    @NonNull
    @Override
    public View getView() {
        return a;
    }

    @Override
    public void a(RefreshState newState) {}

    @Override
    public boolean a() {
        return false;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Cached after the first call, so later layout changes are not seen: an explicit style in
        // SmartRefreshLayout.LayoutParams wins, else a MATCH_PARENT (-1) height gives Scale and
        // any other height, or no params, gives Translate.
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
        if (lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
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
        // Nothing reaches the kernel when the params are null or of another type.
        if (lp instanceof SmartRefreshLayout.LayoutParams) {
            kernel.b(((SmartRefreshLayout.LayoutParams) lp).a);
        }
    }
    @Override
    public void a(h layout, int offset) {}

    @Override
    public void a(int offset) {}

    @Override
    public void a(float percent, int offset, int headerHeight) {}

    @Override
    public void b(float percent, int offset, int headerHeight) {}

    @Override
    public int a(boolean success) {
        return 0;
    }
}
