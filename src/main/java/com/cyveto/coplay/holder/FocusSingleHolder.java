/*
 * Binds one slide, a SlideItem, showing an image, a title, a brief, an optional skill tag and a
 * play button that appears only for user slides that have a video URL. Tapping the play button
 * plays that video. Any other tap routes by the slide's data string: a user slide whose data is
 * all digits opens that user's detail page, and an HTML slide opens a web page.
 */
package com.cyveto.coplay.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.SlideItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.video.PlayActivity;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.glide.ImageLoader;

public class FocusSingleHolder extends BaseHolder {
    private ImageView imageView;
    private View playButton;
    private TextView descText;
    private TextView nameText;
    private TextView tagText;
    /**
     * Set only when the play button is made visible, so a tap on the button reads the URL of the
     * slide that showed it.
     */
    private String videoUrl;

    public FocusSingleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        descText = (TextView) itemView.findViewById(R.id.tv_desc);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        tagText = (TextView) itemView.findViewById(R.id.tv_tag);
        playButton = itemView.findViewById(R.id.iv_player);
        // The play button gets this holder as its own listener, so onClick can tell it apart from
        // other taps by comparing references.
        playButton.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object obj) {
        SlideItem item = (SlideItem) obj;
        ImageLoader.displayImage(imageView, item.getImage(),
                R.drawable.shape_round_rect_bg);

        descText.setText(item.getBrief());
        nameText.setText(item.getTitle());
        if(item.isUser() && !TextUtils.isEmpty(item.getVideoUrl())){
            videoUrl = item.getVideoUrl();
            playButton.setVisibility(View.VISIBLE);
        }else {
            playButton.setVisibility(View.GONE);
        }
        String majorSkill = item.getMajorSkill();
        if (TextUtils.isEmpty(majorSkill)) {
            tagText.setVisibility(View.GONE);
        } else {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(majorSkill);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (data == null) return;
        if(v==playButton){
            PlayActivity.start(v.getContext(), videoUrl);
        } else {
            String slideData = ((SlideItem) data).getData();
            // Empty data gives no target, so the tap is ignored.
            if (TextUtils.isEmpty(slideData)) {
                return;
            }
            if (((SlideItem) data).isUser()) {
                // isDigitsOnly guards Long.valueOf; for example "12345" opens user 12345, while
                // "u12" opens nothing.
                if (TextUtils.isDigitsOnly(slideData)) {
                    AnchorDetailActivity.start(v.getContext(), Long.valueOf(slideData));
                }
            } else if (((SlideItem) data).isHtml()) {
                WebActivity.start(v.getContext(), new WebViewItem(slideData,
                        ((SlideItem) data).getTitle()));
            }
        }
    }
}
