/*
 * Base list fragment that shows a RecyclerView inside a refresh layout and lets a ListController
 * drive loading. setController attaches the fragment to the controller, which reports results back
 * through showData or showEmpty, possibly off the main thread. Those calls become Messages that
 * handlerCallback handles on the main thread, switching between empty, error, loading and data
 * views. Subclasses supply the layout manager and the adapter, and may adjust the list in
 * onDataLoaded before items are bound.
 */
package com.cyveto.coplay.common;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.coplay.R;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.scwang.smartrefresh.layout.a.h;

import java.util.List;

public abstract class IListFragment<DATA> extends BaseFragment
        implements ListContract<DATA>, IHandlerMessage,
        com.scwang.smartrefresh.layout.c.a, com.scwang.smartrefresh.layout.c.c {

    private View rootView; // 缓存Fragment view
    protected RecyclerView recyclerView;
    private h refreshLayout;
    private BaseDataAdapter<DATA> adapter;
    /**
     * Recreated on every onCreateView and null before the first one, so results reported off the
     * main thread before that are dropped.
     */
    private WeakHandler<IListFragment<DATA>> handler;

    private ListController controller;
    /**
     * Read only while the view is first being built; setting it afterwards starts nothing.
     */
    private boolean needLoad;

    /**
     * Attaches at once, so the controller may report results from here on; controller must not be
     * null.
     */
    public final void setController(ListController controller) {
        this.controller = controller;
        controller.attachView(this);
    }

    /**
     * Called once per fragment instance, when the view is first built.
     */
    public abstract RecyclerView.LayoutManager createLayoutManager();
    public abstract BaseDataAdapter<DATA> createAdapter();

    /*
        Requests loading as soon as the view is created.
     */
    public final void markNeedLoad() {
        needLoad = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {

        handler = new WeakHandler<>(this);

        // The view and everything on it is built once per instance; later calls return the cached
        // view with its adapter and items intact.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_list, container, false);

            initErrorView(rootView);

            refreshLayout = (h) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.c(true);
            refreshLayout.b((com.scwang.smartrefresh.layout.c.c) this);
            refreshLayout.b((com.scwang.smartrefresh.layout.c.a) this);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
            // createLayoutManager runs before any data arrives, so subclasses can prepare state
            // there for onDataLoaded.
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            adapter = createAdapter();
            recyclerView.setAdapter(adapter);

            // The adapter is already set here, so onVisible sees zero items and starts the first
            // load.
            if (needLoad) onVisible();
        }

        return rootView;
    }

    /**
     * startLoading runs on every call, but the loading view and loadPage only when nothing is
     * shown: a first visit with 0 items loads, a return to 20 shown items does not.
     */
    @Override
    public final void onVisible() {
        super.onVisible();
        if (controller != null) {
            controller.startLoading();
            if (adapter == null || adapter.getItemCount() == 0) {
                // load data should show loading, because user see nothing
                showLoading2();
                controller.loadPage();
            }
        }
    }

    /**
     * Unlike onVisible, this path requests a page without checking the item count or showing the
     * loading view itself.
     */
    @Override
    public final void onLazyLoad() {
        super.onLazyLoad();
        controller.loadPage();
    }

    /**
     * Forwards to loadPage; which page that fetches is the controller's decision.
     */
    @Override
    public final void b(h layout) {
        controller.loadPage();
    }

    @Override
    public final void a(h layout) {
        controller.refreshPage();
    }

    /**
     * Always runs on the main thread, either called directly by showData/showEmpty or delivered by
     * handler; msg.what picks the status to show.
     */
    @Override
    public void handlerCallback(Message msg) {
        NetError error;
        List<DATA> data;

        switch (msg.what) {

            case 1:
                // empty result
                finishRefresh();
                showEmpty2();
                break;

            case 2:
                // data result
                finishRefresh();
                data = (List<DATA>) msg.obj;
                // A null or empty list is shown like an empty result; onDataLoaded runs before
                // setItems so subclass layout changes are in place when items bind.
                if (data == null || data.size() == 0) {
                    showEmpty2();
                } else {
                    onDataLoaded(data, recyclerView);
                    adapter.setItems(data);
                }
                break;

            // Cases 4 and 3 only switch the status views and leave the refresh layout untouched.
            case 4:
                showLoading2();
                break;

            case 3:
                clearStatusViews();
                break;

            case 0:
                // request failed
                finishRefresh();
                error = (NetError) msg.obj;
                // Receives the error even when it is null, since the null check comes after.
                NetErrorHandler.handleError(getContext(), error);

                if (error == null) {
                    showEmpty2();
                    break;
                }

                // Codes 5 and 3 show the empty page; 1, 4 and any other code show the error view.
                switch (error.getErrorCode()) {

                    case 5:
                    case 3:
                        showEmpty2();
                        break;

                    case 1:
                    case 4:
                    default:
                        showError();
                        break;
                }
                break;

            default:

                break;
        }
    }

    /**
     * Runs for every non-empty result, on the main thread, before the adapter gets the items; does
     * nothing by default.
     */
    public void onDataLoaded(List<DATA> data, RecyclerView recyclerView) {
        // extra option
    }

    /**
     * First step of the empty, data and failure cases: calls x() and y() on the refresh layout,
     * then removes any status view.
     */
    private void finishRefresh() {
        refreshLayout.x();
        refreshLayout.y();
        clearStatusViews();
    }

    @Override
    public final void showData(List<DATA> data) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = data;
        // On the main thread the message is handled inline so the list updates at once; otherwise
        // it is posted through handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handlerCallback(msg);
        } else if (handler != null){
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void showEmpty() {
        Message msg = Message.obtain();
        msg.what = 1;
        // Same dispatch as showData, with no payload.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handlerCallback(msg);
        } else if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    final protected void onRetry() {
        // Retry requests another page through the same path as a lazy load.
        onLazyLoad();
    }
}
