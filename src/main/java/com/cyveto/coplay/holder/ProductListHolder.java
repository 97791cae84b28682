/*
 * Shows product price cards in a fixed-height horizontal list. The holder's root view is the
 * RecyclerView itself. initView sizes it and attaches an adapter whose rows are ProductHolder
 * cards, and bindData hands the whole list to that adapter.
 */
package com.cyveto.coplay.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ProductItem;
import com.cyveto.sports.common.base.BaseListAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.DisplayUtil;

import java.util.List;

public final class ProductListHolder extends BaseHolder<List<ProductItem>> {

	private RecyclerView recyclerView;
	private BaseListAdapter<ProductItem> adapter;

	public ProductListHolder(View view) {
		super(view);
	}

	@Override
	public final void initView(View parent) {
		// The root is cast directly, so the layout given to this holder must be a RecyclerView at
		// its root.
		recyclerView = (RecyclerView) parent;
		// 135 dp is converted to pixels for the current screen, for example 270 px at a density of
		// 2.
		int height = DisplayUtil.dpToPx(parent.getContext(), 135);
		recyclerView.getLayoutParams().height = height;

		LinearLayoutManager manager = new LinearLayoutManager(parent.getContext(),
			LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(manager);
		// The anonymous adapter only supplies the row view: it inflates the price-card layout
		// without attaching it and wraps it in a ProductHolder.
		adapter = new BaseListAdapter<ProductItem>() {
			@Override
			public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wangzhe_price, parent, false);
				return new ProductHolder(view);
			}
		};
		recyclerView.setAdapter(adapter);
		// The list's height is fixed above, so item changes never need it to re-measure itself.
		recyclerView.setHasFixedSize(true);
	}

	@Override
	public final void bindData(List<ProductItem> items) {
		adapter.setItems(items);
	}

}
