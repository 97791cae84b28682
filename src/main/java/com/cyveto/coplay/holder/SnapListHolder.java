/*
 * Shows slides in a horizontal strip that snaps one item at a time, with thin gaps between items.
 * The root view is the RecyclerView itself. initView wires the layout manager, the snap helper,
 * the spacing decoration and the adapter, and bindData passes the slides to the adapter.
 */
package com.cyveto.coplay.holder;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyveto.coplay.home.recommend.FocusAdapter;
import com.cyveto.sports.common.holder.BaseHolder;

import java.util.List;

public final class SnapListHolder extends BaseHolder<List> {

	private RecyclerView recyclerView;

	private FocusAdapter adapter;

	public SnapListHolder(View view) {
		super(view);
	}

	@Override
	public final void initView(View view) {
	        recyclerView = (RecyclerView) view;
		final LinearLayoutManager layToutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layToutManager);
		new PagerSnapHelper().attachToRecyclerView(recyclerView);
		// Adds the gap between neighbouring slides described by SpaceDecoration below.
		recyclerView.addItemDecoration(new SpaceDecoration());
		adapter = new FocusAdapter();
		recyclerView.setAdapter(adapter);
	}


	@Override
	public final void bindData(List images) {
		adapter.setSlides(images);
	}

	/**
	 * Splits the spacing value evenly between the two sides of each item, so neighbours are
	 * separated by the full amount while the outer edges of the strip stay flush.
	 */
	final class SpaceDecoration extends RecyclerView.ItemDecoration {

		int spacing=2;

		public SpaceDecoration() {
		}

		@Override
		public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // The total item count comes from the RecyclerView state, so the last item
                        // is found even when it is not attached yet.
                        int count = state.getItemCount();
			int position = parent.getChildAdapterPosition(view);
			// 如果是第一个，左间距为0；如果是最后一个，右间距为0
			outRect.set(spacing / 2, 0, spacing / 2, 0);
			if (position == 0) {
				outRect.left = 0;
			}
			// With spacing 2, each side gets 2 / 2 = 1 px, so the gap between two neighbours is 2
			// px. A single item is both first and last, so it gets no offset at all.
			if (position == count - 1) {
				outRect.right = 0;
			}
		}

	}
}
