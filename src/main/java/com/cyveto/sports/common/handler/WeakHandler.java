/*
 * Handler that keeps its message target only through a weak reference, so queued messages don't
 * keep the target reachable. Each handled message first resolves the reference and is dropped if
 * the target was collected. For a support Fragment target, the message is also dropped when the
 * fragment has no activity or is not added.
 */
package com.cyveto.sports.common.handler;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * description: 使用弱引用解决Handler造成的内存泄漏
 */
public class WeakHandler<T extends IHandlerMessage> extends Handler {
    private static final String TAG = WeakHandler.class.getSimpleName();

    private WeakReference<T> callbackRef;

    public WeakHandler(T callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (callbackRef != null) {
            T callback = callbackRef.get();
            if (callback != null) {
                // A detached fragment gets no callback, so handlerCallback code can assume
                // getActivity() is non-null.
                if (callback instanceof Fragment) {//如果是fragment需要检测宿主activity是否已经被销毁，否则将导致坍塌
                    Fragment fragment = (Fragment) callback;
                    if (fragment.getActivity() == null) {
                        return;
                    } else {
                        if (!fragment.isAdded()) {
                            return;
                        }
                    }
                }
                callback.handlerCallback(msg);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
