/*
 * Base fragment that tracks its lifecycle state as bits in viewFlags and passes status-view
 * requests to a lazily created ErrorViewDelegate. Lifecycle callbacks set bits on the way in and
 * clear them on the way out, the visible bit is set only through onVisible and onInvisible, and
 * isViewCreated reads the bits. The delegate exists only after initErrorView; before that every
 * status method is a no-op, and taps on the error view end in onRetry.
 */
package com.cyveto.sports.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    /**
     * Bit set of the FLAG_ constants; for example after onCreate, onCreateView, onStart and
     * onResume it holds 1|16|2|4 = 23, and onPause then clears bit 4 to leave 19.
     */
    private int viewFlags;

    private final static int FLAG_CREATED = 1;
    private final static int FLAG_STARTED = 1 << 1;
    private final static int FLAG_RESUMED = 1 << 2;
    private final static int FLAG_VISIBLE = 1 << 3;
    private final static int FLAG_VIEW_CREATED = 1 << 4;

    private String tag = "unKown";
    /**
     * 页面的Id
     */
    private long pageId;

    public final long getPageId() {
        return pageId;
    }

    public final void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public final String getPageTag() {
        return tag;
    }

    public final void setPageTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFlag(FLAG_CREATED);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        addFlag(FLAG_VIEW_CREATED);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        addFlag(FLAG_STARTED);
    }

    @Override
    public void onStop() {
        removeFlag(FLAG_STARTED);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        removeFlag(FLAG_VIEW_CREATED);
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        removeFlag(FLAG_CREATED);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The resumed bit is set before super.onResume, and bits are cleared before super in
        // onPause, onStop, onDestroyView and onDestroy, so code reached from the superclass
        // callbacks already sees the new state.
        addFlag(FLAG_RESUMED);
        super.onResume();

    }

    @Override
    public void onPause() {
        removeFlag(FLAG_RESUMED);
        super.onPause();
    }

    /**
     * 碎片的视图是否已经创建好了
     */
    public final boolean isViewCreated() {
        // True from onCreateView until onDestroyView; a subclass that overrides onCreateView
        // without calling super never sets this bit.
        return (viewFlags & FLAG_VIEW_CREATED) == FLAG_VIEW_CREATED;
    }

    private void addFlag(int flag) {
        this.viewFlags = viewFlags | flag;
    }

    private void removeFlag(int flag) {
        this.viewFlags = viewFlags & ~flag;
    }

    public void onLazyLoad() {

    }

    /**
     * Not final, so an override must call super to keep the visible bit in step; nothing in this
     * class calls onVisible or onInvisible.
     */
    public void onVisible() {
        addFlag(FLAG_VISIBLE);
    }


    public final void onInvisible() {
        removeFlag(FLAG_VISIBLE);
    }

    /**
     * 错误代理
     */
    private ErrorViewDelegate errorViewDelegate;

    public final void initErrorView(View rootView) {
        if (errorViewDelegate == null) {
            errorViewDelegate = new ErrorViewDelegate(rootView, retryCallback);
        }
    }

    ErrorViewDelegate.RetryCallback retryCallback = new ErrorViewDelegate.RetryCallback() {
        @Override
        public final void onRetry() {
            BaseFragment.this.onRetry();
        }

    };



    protected void onRetry() {

    }

    public final void showError() {
        if (errorViewDelegate != null) {
            errorViewDelegate.showError();
        }
    }

    public final void showEmpty2() {
        if (errorViewDelegate != null) {
            errorViewDelegate.showEmpty();
        }
    }

    public final void showLoading2() {
        if (errorViewDelegate != null) {
            errorViewDelegate.showLoading();
        }
    }

    public final void clearStatusViews() {
        if (errorViewDelegate != null) {
            errorViewDelegate.removeStatusViews();
        }
    }

    public final void showTransparentLoading() {
        if (errorViewDelegate != null) {
            errorViewDelegate.showTransparentLoading();
        }
    }

    /**
     * Loading shown over the content while an action runs; hideLoadingView takes it away again.
     */
    public final void showLoadingView() {
        showTransparentLoading();
    }

    /**
     * Calls removeStatusViews, so it also removes an error or empty view, not only the loading
     * one.
     */
    public final void hideLoadingView() {
        clearStatusViews();
    }
}
