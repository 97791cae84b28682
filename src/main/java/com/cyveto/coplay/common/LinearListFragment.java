/*
 * Vertical single-column list built on IListFragment and wired to a controller through
 * newInstance. createLayoutManager creates one vertical, non-reversed LinearLayoutManager and
 * hands back that same instance on later calls. Every item binds through ListAdapter, and the
 * empty onDataLoaded hook leaves loaded data to go straight to the adapter with no layout changes.
 */
package com.cyveto.coplay.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.HolderItem;

import java.util.List;

public final class LinearListFragment extends IListFragment<HolderItem> {

    public static LinearListFragment newInstance(ListController controller){
        LinearListFragment fragment = new LinearListFragment();
        fragment.setController(controller);
        return fragment;
    }

    LinearLayoutManager layoutManager;

    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
        }
        return layoutManager;
    }

    @Override
    public final BaseDataAdapter<HolderItem> createAdapter() {
        return new ListAdapter();
    }

    @Override
    public final void onDataLoaded(List<HolderItem> data, RecyclerView recyclerView) {

    }
}
