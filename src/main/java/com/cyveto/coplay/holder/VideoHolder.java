/*
 * Shows a video cover and opens PlayActivity with the video's URL when the play icon is tapped.
 * bindData stores the URL in videoUrl for onClick to read later.
 */
package com.cyveto.coplay.holder;

import android.view.View;
import android.widget.ImageView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.VideoItem;
import com.cyveto.coplay.video.PlayActivity;
import com.cyveto.sports.common.CommonFlags;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;

public class VideoHolder extends BaseHolder {
    private ImageView coverView;
    private ImageView playView;

    private String videoUrl;

    public VideoHolder(View itemView) {
        super(itemView);
        // The item width is overwritten from CommonFlags.retryCount each time a holder is
        // constructed, before any binding.
        itemView.getLayoutParams().width = CommonFlags.retryCount;
    }

    @Override
    public final void initView(View itemView) {
        coverView = (ImageView) itemView.findViewById(R.id.iv_img);
        playView = (ImageView) itemView.findViewById(R.id.iv_player);

        playView.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object data) {
        VideoItem item = (VideoItem) data;
        videoUrl = item.getUrl();
        // Only the cover image is loaded at bind time, with the rounded placeholder.
        ImageLoader.displayImage(coverView, item.getImage(), R.drawable.shape_round_rect_bg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_player:
                //播放
                PlayActivity.start(coverView.getContext(), videoUrl);
                break;
        }
    }
}
