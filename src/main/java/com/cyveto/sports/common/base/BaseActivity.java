/*
 * Base activity that reports resume and pause to StatisticsAgent and passes requests for error,
 * empty and loading views to an ErrorViewDelegate. The delegate exists only after setErrorRootView
 * is called; until then every show and clear method does nothing. A tap on the error view reaches
 * the overridable onRetry through retryCallback.
 */
package com.cyveto.sports.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.cyveto.sports.common.CommonFlags;
import com.cyveto.sports.common.util.DisplayUtil;
import com.dorvilin.statistics.StatisticsAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared counter is filled from DisplayUtil.getMinScreenSize only by the first
        // activity created while it is still 0; later activities leave it as it is.
        if (CommonFlags.retryCount == 0) {
            CommonFlags.retryCount = DisplayUtil.getMinScreenSize(this);
        }
    }

    private ErrorViewDelegate errorViewDelegate;

    /**
     * Only the first call builds the delegate; a later call with another root view is ignored, so
     * the root must be final when this runs.
     */
    public void setErrorRootView(View rootView) {
        if (errorViewDelegate == null) {
            errorViewDelegate = new ErrorViewDelegate(rootView, retryCallback);
        }
    }

    ErrorViewDelegate.RetryCallback retryCallback = new ErrorViewDelegate.RetryCallback() {
        @Override
        public final void onRetry() {
            BaseActivity.this.onRetry();
        }

    };

    /**
     * Empty hook that runs when the user taps the error view; subclasses override it to reload.
     */
    protected void onRetry() {

    }

    public final void showDefaultError() {
        if (errorViewDelegate != null) {
            errorViewDelegate.showError();
        }
    }

    public final void showErrorMessage(String message) {
        if (errorViewDelegate != null) {
            errorViewDelegate.showErrorMessage(message);
        }
    }

    public final void showEmptyMessage(String message) {
        if (errorViewDelegate != null) {
            errorViewDelegate.showEmptyMessage(message);
        }
    }
    public final void showEmpty() {
        if (errorViewDelegate != null) {
            errorViewDelegate.showEmpty();
        }
    }

    public final void showLoading() {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }
}
