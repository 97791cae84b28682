/*
 * Binds a CommentItem to a review row: the commenter's name and circular avatar, the star rating,
 * the comment text, the skill name and the order info, plus a prefixed reply line that appears
 * only when a reply exists. initView looks up every view once, and bindData expects both the item
 * and its commenter to be non-null.
 */
package com.cyveto.coplay.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.CommentItem;
import com.cyveto.coplay.bean.UserItem;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.view.ImageRatingView;

public final class CommentHolder extends BaseHolder {
    private ImageView avatarView;
    private TextView nameView;
    private ImageRatingView ratingView;
    private TextView skillNameView;
    private TextView orderInfoView;
    private TextView contentView;
    private TextView geniusCommentView;

    public CommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        ratingView = (ImageRatingView) itemView.findViewById(R.id.rb_score);
        skillNameView = (TextView) itemView.findViewById(R.id.tv_order_name);
        orderInfoView = (TextView) itemView.findViewById(R.id.tv_order_num);
        contentView = (TextView) itemView.findViewById(R.id.tv_comment);
        geniusCommentView = (TextView) itemView.findViewById(R.id.tv_genius_comment);
    }

    @Override
    public final void bindData(Object data) {
        CommentItem item = (CommentItem) data;
        UserItem userItem = item.getCommenter();

        nameView.setText(userItem.getName());
        ImageLoader.displayCircleImage(avatarView, userItem.getAvatar(), R.drawable.shape_circle_bg);
        ratingView.setRating(item.getStar());
        contentView.setText(item.getContent());
        //大神回复
        if (TextUtils.isEmpty(item.getReplay())) {
            geniusCommentView.setVisibility(View.GONE);
        } else {
            geniusCommentView.setVisibility(View.VISIBLE);
            // The reply is shown after the fixed label and " : ", for example reply "ok" becomes
            // the label followed by " : ok".
            geniusCommentView.setText("大神回复 : " + item.getReplay());
        }

        skillNameView.setText(item.getSkillName());
        orderInfoView.setText(item.getOrderInfo());
    }
}
