/*
 * Shows the recommend feed in a two-column grid: the layout manager and spacing decoration are
 * created together on first request, and each time data arrives a span rule is installed so
 * display cards sit two per row while other rows span the full width. The spacing reads that same
 * span rule, so onDataLoaded relies on createLayoutManager having run first.
 */
package com.cyveto.coplay.home.recommend;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.IListFragment;
import com.cyveto.coplay.common.ListAdapter;
import com.cyveto.coplay.common.ListController;
import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.HolderItem;

import java.util.List;

/**
 * 推荐
 */

public final class RecommendFragment extends IListFragment<HolderItem> {

    private int spanCount = 2;

    /**
     * Created lazily and then reused, so repeated createLayoutManager calls return the same
     * instance.
     */
    GridLayoutManager layoutManager;
    private SpaceItemDecoration spaceDecoration;

    public static RecommendFragment newInstance(ListController controller) {
        RecommendFragment recommendFragment = new RecommendFragment();
        recommendFragment.setController(controller);
        return recommendFragment;
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            spaceDecoration = new SpaceItemDecoration();
        }
        return layoutManager;
    }

    @Override
    public final BaseDataAdapter<HolderItem> createAdapter() {
        return new ListAdapter();
    }

    @Override
    public final void onDataLoaded(final List<HolderItem> items, RecyclerView recyclerView) {
        if (items != null) {
            // The lookup is replaced on every load because it reads the list passed in with that
            // load.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (items.get(position).position == R.layout.item_home_display) {
                        return 1;
                    } else {
                        return spanCount;
                    }
                }
            });
            // 间距

            recyclerView.removeItemDecoration(spaceDecoration);
            recyclerView.addItemDecoration(spaceDecoration);

        }
    }

    public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Every item gets a 2 px bottom gap; the left column gets 1 px on its right and the
            // right column 1 px on its left, giving a 2 px gutter, and full-width rows have span
            // index 0, so they take the right inset too.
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
