/*
 * Fills a non-scrolling grid with channel items from a list, capping how many are shown. The
 * adapter is created once in initView and given new data on each bind.
 */
package com.cyveto.coplay.holder;

import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.home.ChannelItemAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.view.NoScrollGridView;

import java.util.List;

public final class GridHolder extends BaseHolder<List> {

	private NoScrollGridView gridView;
	private ChannelItemAdapter adapter;

	public GridHolder(View view) {
		super(view);
	}

	@Override
	public final void initView(View parent) {
		gridView = (NoScrollGridView) parent.findViewById(R.id.nsgv_list);

		adapter = new ChannelItemAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public final void bindData(List list) {
	        if (list != null) {
		    // 超过8个时只取前7个
		    if (list.size() > 8) {
		        // For example, 9 or more items show only the first 7, while exactly 8 items show
		        // all 8. subList is a view of the caller's list, not a copy.
		        list = list.subList(0, 7);
		    }
		    // from is inherited from BaseHolder and passed through unchanged. A null list leaves
		    // the adapter's previous data in place.
		    adapter.setData(list, from);
		
		} 
	}


}
