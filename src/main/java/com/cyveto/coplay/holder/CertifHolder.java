/*
 * Shows a certification block: a brief description above a horizontally paged image strip, with a
 * page-dot indicator kept in step with the strip. initView finds the views and wires the list, the
 * snap helper, the adapter and the scroll listener once, and bindData, which relies on those
 * fields, refills them for each item. The dots are updated from two places: reset on every bind,
 * and moved by the scroll listener when a swipe settles.
 */
package com.cyveto.coplay.holder;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.anchor.ImageAdapter;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.ViewUtils;
import com.cyveto.sports.common.view.PageDotLayout;

import java.util.List;

public final class CertifHolder extends BaseHolder<ExInfo.Certif> {

	private RecyclerView list;
	private PageDotLayout dots;
	private TextView tagView;
	private TextView descView;
	
	private ImageAdapter adapter;

	public CertifHolder(View view){
	        super(view);
	}

	@Override
	public final void initView(View parent) {
		list = (RecyclerView) parent.findViewById(R.id.rv_list);
		dots = (PageDotLayout) parent.findViewById(R.id.pdl_dot);
		tagView = (TextView) parent.findViewById(R.id.tv_tag);
		descView = (TextView) parent.findViewById(R.id.tv_desc);

		final LinearLayoutManager manager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL,false);
		list.setLayoutManager(manager);
		// Makes each fling stop on exactly one item, so a settled strip shows one whole image and
		// its index matches a dot.
		new PagerSnapHelper().attachToRecyclerView(list);
		
		adapter = new ImageAdapter();
		list.setAdapter(adapter);

		list.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Only reads the position once scrolling stops, after the snap has finished, so
				// the dot does not flicker through the pages passed over mid-swipe.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int pos = manager.findFirstCompletelyVisibleItemPosition();
					dots.setCurrentPage(pos);
				}
			}
		});
		ViewUtils.setTextColor(tagView, Color.parseColor("#dc3e14"));
	}

	@Override
	public final void bindData(ExInfo.Certif certif) {
	        String desc = certif.getBrief();
		descView.setText(desc);

	        List<String> images = certif.getImages();
		adapter.setImages(images);
		// A reused holder may still be scrolled to a later image from the previous item, so the
		// strip is sent back to the first image to match the dot reset below.
		list.scrollToPosition(0);
		// One dot per image, so for example three images give three dots.
		dots.setCount(images.size());
		dots.setCurrentPage(0);// reset current page
	}

}
