/*
 * Displays one image loaded from a URL in a cell forced to the full screen width.
 */
package com.cyveto.coplay.holder;

import android.view.View;
import android.widget.ImageView;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;

public final class ImageHolder extends BaseHolder<String> {

	private ImageView image;

	public ImageHolder(View view) {
		super(view);
		int width = DisplayUtil.screenWidth;
		// The width is set on the root's existing layout params before the view is laid out, so
		// every cell spans exactly one screen width.
		view.getLayoutParams().width = width;
	}

	@Override
	public final void initView(View view) {
		image = (ImageView) view.findViewById(R.id.iv_img);
	}


	@Override
	public final void bindData(String url) {
		// The rounded-rectangle drawable is passed as the placeholder shown for the image.
		ImageLoader.displayImage(image, url, R.drawable.shape_round_rect_bg);
	}

}
