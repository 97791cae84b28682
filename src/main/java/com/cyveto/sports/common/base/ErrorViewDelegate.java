/*
 * Shows one status view at a time (error, empty or loading) by inflating a layout into the given
 * ViewGroup and removing it again. Every show method first calls removeStatusViews, which detaches
 * and nulls all three views, so at most one of the three fields is ever non-null. Most show
 * methods do nothing while their own view is already up; showErrorMessage instead always rebuilds.
 * Taps on the error view call the RetryCallback passed to the constructor.
 */
package com.cyveto.sports.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.sports.common.R;

/**
 * 错误代理类,提供统一错误提示代理
 */
public class ErrorViewDelegate implements View.OnClickListener {

    private ViewGroup rootView;// 根容器

    private View errorView;// 错误视图

    private View emptyView;// 空数据视图

    private View loadingView;// 加载视图

    private RetryCallback retryCallback;// 重试回调

    /**
     * 创建错误代理
     *
     * @param rootView      根容器
     * @param retryCallback 重试回调
     */
    public ErrorViewDelegate(View rootView, RetryCallback retryCallback) {
        // Both arguments are checked here so the show methods can use rootView and retryCallback
        // freely; a root that is not a ViewGroup is rejected because status views are added to it
        // as children.
        if (rootView == null) {
            throw new NullPointerException("ErrorViewDelegate rootView 不能为空");
        }

        if (retryCallback == null) {
            throw new NullPointerException("ErrorViewDelegate retryCallback 不能为空");
        }

        if (!(rootView instanceof ViewGroup)) {
            throw new IllegalStateException("ErrorViewDelegate rootView 必须为ViewGroup");
        }

        this.rootView = (ViewGroup) rootView;
        this.retryCallback = retryCallback;
    }

    public final void showError() {
        // Repeat calls leave the current error view in place; if another status view is showing,
        // it is removed first.
        if (errorView == null) {
            removeStatusViews();

            errorView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_error, rootView, false);
            rootView.addView(errorView);

            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryCallback != null) {
                        retryCallback.onRetry();
                    }
                }
            });
        }
    }

    public final void showErrorMessage(String message) {
        removeStatusViews();

        // Always replaces any current view, so calling again with a new message updates the text
        // shown.
        errorView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_error, rootView, false);
        ((TextView) errorView.findViewById(R.id.tv_error_msg)).setText(message);
        rootView.addView(errorView);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryCallback != null) {
                    retryCallback.onRetry();
                }
            }
        });
    }

    public final void showEmptyMessage(String message) {
        // If an empty view is already shown, including one from showEmpty, the new message is not
        // applied.
        if (emptyView == null) {
            removeStatusViews();

            emptyView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_empty, rootView, false);
            ((TextView) emptyView.findViewById(R.id.tv_error_msg)).setText(message);
            rootView.addView(emptyView);
        }
    }

    public final void showEmpty() {
        if (emptyView == null) {
            removeStatusViews();

            emptyView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_empty, rootView, false);
            rootView.addView(emptyView);
        }
    }

    public final void showLoading() {
        if (loadingView == null) {
            removeStatusViews();

            loadingView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_loading, rootView, false);
            ImageView view = ((ImageView) loadingView.findViewById(R.id.pb_load));
            // Rotates 360 * 100 = 36000 degrees over 1000 * 100 ms = 100 s with a linear
            // interpolator, that is one turn per second for 100 seconds.
            view.animate().setInterpolator(new LinearInterpolator()).rotation(360 * 100).setDuration(1000 * 100).start();
            com.scwang.smartrefresh.layout.internal.a drawable = new com.scwang.smartrefresh.layout.internal.a();
            drawable.a(0xff666666);
            view.setImageDrawable(drawable);
            rootView.addView(loadingView);
        }
    }

    public final void removeStatusViews() {
        if (errorView != null) {
            rootView.removeView(errorView);
        }

        if (emptyView != null) {
            rootView.removeView(emptyView);
        }

        if (loadingView != null) {
            rootView.removeView(loadingView);
        }

        // Fields are nulled even for views that were not attached, which lets the guarded show
        // methods inflate again on their next call.
        errorView = null;
        emptyView = null;
        loadingView = null;
    }

    @Override
    public void onClick(View v) {

    }

    public interface RetryCallback {
        void onRetry();
    }

    public final void showTransparentLoading() {
        // Shares loadingView with showLoading, so if the normal loading view is already up this
        // call keeps it instead of switching to the transparent one.
        if (loadingView == null) {
            removeStatusViews();

            loadingView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_loading, rootView, false);
            RelativeLayout layout = ((RelativeLayout) loadingView.findViewById(R.id.loading_layout));
            // Resource id 0 clears the layout background so the content beneath shows through.
            layout.setBackgroundResource(0);
            ImageView view = ((ImageView) loadingView.findViewById(R.id.pb_load));
            view.animate().setInterpolator(new LinearInterpolator()).rotation(360 * 100).setDuration(1000 * 100).start();
            com.scwang.smartrefresh.layout.internal.a drawable = new com.scwang.smartrefresh.layout.internal.a();
            drawable.a(0xff666666);
            view.setImageDrawable(drawable);
            rootView.addView(loadingView);
        }
    }


}
