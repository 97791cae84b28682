/*
 * Binds one user card, an ExUserItem, in a list: the name, a cover image, the order count and
 * price of the skill chosen for display, the skill name as a tag, and up to three "#" marks taken
 * from the user's basic tags. When the item has no stored mark color, one of three is picked at
 * random and saved on the item, so the same item keeps its color when it is bound again. Tapping
 * the card opens the user's detail page by id.
 */
package com.cyveto.coplay.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.bean.TagItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.glide.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BeautyHolder extends BaseHolder {
    private ImageView coverImage;
    private TextView tagText;
    private TextView nameText;
    private TextView countText;
    private TextView priceText;
    /**
     * The three mark TextViews in display order, which showMarks fills by index.
     */
    private TextView[] markViews;

    public BeautyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        coverImage = (ImageView) itemView.findViewById(R.id.iv_image);
        TextView textMark = (TextView) itemView.findViewById(R.id.tv_mark);
        TextView textMark1 = (TextView) itemView.findViewById(R.id.tv_mark_1);
        TextView textMark2 = (TextView) itemView.findViewById(R.id.tv_mark_2);
        tagText = (TextView) itemView.findViewById(R.id.tv_tag);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        countText = (TextView) itemView.findViewById(R.id.tv_count);
        priceText = (TextView) itemView.findViewById(R.id.tv_price);
        TextView textPriceUnit = (TextView) itemView.findViewById(R.id.tv_unit);
        // The unit label gets the DIN font once, when the view is created; priceText gets it again
        // on each bind.
        FontUtils.applyDinFont(textPriceUnit);
        markViews = new TextView[3];
        markViews[0] = textMark;
        markViews[1] = textMark1;
        markViews[2] = textMark2;
    }

    @Override
    public final void bindData(Object obj) {
        ExUserItem item = (ExUserItem) obj;
        if (item == null) {
            return;
        }

        // A stored value of 0 means no color has been chosen yet; nextInt(3) picks index 0 to 2 of
        // tagColors, and saving the result on the item keeps that color when a recycled row binds
        // the item again.
        tagColor = item.getTagColor();

        if (tagColor == 0) {
            Random random = new Random();
            tagColor = tagColors[random.nextInt(3)];
            item.setTagColor(tagColor);
        }

        nameText.setText(item.getName());

        SkillPriceItem skill = item.getNeedShowSkill();
        // With no skill to show, the tag is hidden and count and price are cleared, so a recycled
        // row does not keep the previous user's values.
        if (skill == null) {
            tagText.setVisibility(View.GONE);
            countText.setText("");
            priceText.setText("");
        } else {
            countText.setText(countText.getContext().getString(R.string.order_num, item.getOrderCount()));
            priceText.setText(skill.getCoinsYuan());
            FontUtils.applyDinFont(priceText);

            String tagContent = skill.getName();
            if (TextUtils.isEmpty(tagContent)) {
                tagText.setVisibility(View.GONE);
            } else {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(tagContent);
            }
        }

        if (item == null) {
            coverImage.setImageResource(R.drawable.shape_round_rect_bg);
        } else {
            ImageLoader.displayImage(coverImage, item.getVideoImageUrl(),
                    R.drawable.shape_round_rect_bg);
        }

        showMarks(item.getTags());

    }

    /**
     * Holds a color resource id, not a color value; showMarks resolves it through
     * getResources().getColor.
     */
    private int tagColor;
    private int[] tagColors = {R.color._0ece15, R.color._ffd600, R.color._fa2925};

    private void showMarks(List<TagItem> tagItems) {
        // Only tags whose isBasic() is true are kept, and the first three of them are shown; for
        // example five tags with three basic ones fill all three marks, while a single basic tag
        // leaves marks 2 and 3 hidden.
        List<TagItem> tags = new ArrayList<>();
        int count = 0;
        if (tagItems != null) {
            for (TagItem item : tagItems) {
                if (item.isBasic()) {
                    LogUtils.info("zry", "dealMarks  : " + item);
                    tags.add(item);
                }
            }
            count = tags.size();
        }
        for (int i = 0; i < 3; i++) {
            TextView textView = markViews[i];
            if (i < count) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("#" + tags.get(i).getName());
                textView.setTextColor(textView.getResources().getColor(tagColor));
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // data is the bound field inherited from BaseHolder; if it is null, the tap opens nothing.
        if (data != null) {
            AnchorDetailActivity.start(v.getContext(),
                    ((ExUserItem) data).getId());
        }
    }
}
