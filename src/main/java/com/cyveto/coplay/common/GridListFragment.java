/*
 * Two-column grid list built on IListFragment and wired to a controller through newInstance.
 * createLayoutManager lazily creates both the GridLayoutManager with spanCount columns and the
 * spacing decoration, so the decoration exists once the view has been built. Each data load makes
 * every item one column wide and reattaches the decoration.
 */
package com.cyveto.coplay.common;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.HolderItem;

import java.util.List;

public final class GridListFragment extends IListFragment<HolderItem> {

    public static GridListFragment newInstance(ListController controller){
        GridListFragment fragment = new GridListFragment();
        fragment.setController(controller);
        return fragment;
    }

    GridLayoutManager layoutManager;
    private int spanCount = 2;

    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            decoration = new SpacingDecoration();
        }
        return layoutManager;
    }

    @Override
    public final BaseDataAdapter<HolderItem> createAdapter() {
        return new ListAdapter();
    }

    private SpacingDecoration decoration;

    @Override
    public final void onDataLoaded(List<HolderItem> data, RecyclerView recyclerView) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        // Removing before adding keeps a single copy of the decoration when data loads more than
        // once.
        recyclerView.removeItemDecoration(decoration);
        recyclerView.addItemDecoration(decoration);
    }

    public final class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // With every item one column wide, span indexes alternate 0,1: position 0 gets 1px on
            // its right and position 1 gets 1px on its left, a 2px gap between columns, and every
            // item gets 2px below.
            int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
            outRect.bottom = 2;
            if (spanIndex == 0) {
                outRect.right = 1;
            }
            if (spanIndex == 1) {
                outRect.left = 1;
            }
        }
    }
}
