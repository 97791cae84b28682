/*
 * Shows a list of items in a horizontal, one-page-at-a-time strip with a page-dot indicator.
 * initView builds the layout manager, the snap helper and the adapter once. The scroll listener
 * moves the current dot when a swipe settles, and bindData replaces the items and resets the dots
 * to the first page.
 */
package com.cyveto.coplay.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.ListAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.view.PageDotLayout;

import java.util.List;

public final class PagedListHolder extends BaseHolder<List> {

	private RecyclerView list;
	private PageDotLayout dots;
	private ListAdapter adapter;

	public PagedListHolder(View view) {
		super(view);
	}

	@Override
	public final void initView(View parent) {
		list = (RecyclerView) parent.findViewById(R.id.rv_list);
		dots = (PageDotLayout) parent.findViewById(R.id.pdl_dot);

		final LinearLayoutManager manager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL,false);
		list.setLayoutManager(manager);
		// Snapping makes each settled position a single whole item, so the first completely
		// visible position equals the page index.
		new PagerSnapHelper().attachToRecyclerView(list);

		adapter = new ListAdapter();
		list.setAdapter(adapter);
		// Declares that adapter changes never alter the list's own size, which lets RecyclerView
		// skip re-measuring itself when items are replaced.
		list.setHasFixedSize(true);

		list.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Read only when idle, after the snap completes, so it gives the settled page.
					int pos = manager.findFirstCompletelyVisibleItemPosition();
					dots.setCurrentPage(pos);
				}
			}
		});
	}

	@Override
	public final void bindData(List list) {
		adapter.setItems(list);
		// One dot per item, for example five items give five dots.
		dots.setCount(list.size());
		dots.setCurrentPage(0);// reset current page
	}

}
