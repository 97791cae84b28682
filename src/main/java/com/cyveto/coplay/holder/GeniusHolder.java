/*
 * Binds one user entry into a list row with the avatar, name, age with a gender icon and colour, a
 * line joining the platform tag and the certification brief, rating and order count, up to three
 * hero icons, the major skill's price and a special tag. initView looks up the child views once
 * and sets fonts and a fixed tag colour. bindData writes into those fields, so it needs initView
 * to have run first. bindData casts its argument to ExUserItem and passes the extra info on to
 * bindHeroes. A click opens the detail screen for the bound item's id.
 */
package com.cyveto.coplay.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.ViewUtils;

import java.util.List;

public class GeniusHolder extends BaseHolder {

    private TextView     nameView;
    private TextView     tagView;
    private TextView     sexView;
    private TextView     contactView;
    private TextView     descView;
    private TextView     moneyView;
    private TextView     suffixView;
    private ImageView    avatarView;
    /**
     * The three hero icon slots, filled in order by bindHeroes, whose loop expects exactly three
     * entries.
     */
    private ImageView[]  roleViews;

    public GeniusHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        avatarView = (ImageView) itemView.findViewById(R.id.iv_image);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        tagView = (TextView) itemView.findViewById(R.id.tv_tag);
        sexView = (TextView) itemView.findViewById(R.id.tv_sex);
        contactView = (TextView) itemView.findViewById(R.id.tv_contact_way);
        ImageView roleView1 = (ImageView) itemView.findViewById(R.id.iv_player_roles_1);
        ImageView roleView2 = (ImageView) itemView.findViewById(R.id.iv_player_roles_2);
        ImageView roleView3 = (ImageView) itemView.findViewById(R.id.iv_player_roles_3);
        suffixView = (TextView) itemView.findViewById(R.id.tv_suffix);
        moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        // The unit label is only styled here and not kept, because bindData never changes it.
        FontUtils.applyDinFont((TextView) itemView.findViewById(R.id.tv_unit));
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        // Sized to three to match the layout's three slots and the bound of 3 in bindHeroes.
        roleViews = new ImageView[3];
        roleViews[0] = roleView1;
        roleViews[1] = roleView2;
        roleViews[2] = roleView3;

        FontUtils.applyDinFont(moneyView);
        ViewUtils.setTextColor(tagView, Color.parseColor("#ffd600"));
    }

    @Override
    public final void bindData(Object data) {
        ExUserItem item = (ExUserItem) data;
        ImageLoader.displayCroppedImage(avatarView, item.getAvatar(), R.drawable.shape_round_rect_bg);
        nameView.setText(item.getName());
        // The 1000L literal makes the product a long, so a value such as 946684800 becomes
        // 946684800000 without wrapping around in int arithmetic.
        int age = TimeUtils.getAge(item.getBirthday() * 1000L);
        sexView.setText(String.valueOf(age));
        int tagColor;
        int iconId;
        // The icon and the colour are chosen together, and every item that is not female gets the
        // male pair.
        if (item.isFemale()) {
            iconId = R.drawable.icon_woman;
            tagColor = Color.parseColor("#dc3e14");
        } else {
            iconId = R.drawable.icon_man;
            tagColor = Color.parseColor("#3463ff");
        }
        Drawable woman = sexView.getResources().getDrawable(iconId);
        // setCompoundDrawables needs the drawable's bounds set beforehand or it draws at zero
        // size; the minimum width and height show it at its natural size.
        woman.setBounds(0, 0, woman.getMinimumWidth(), woman.getMinimumHeight());
        sexView.setCompoundDrawables(woman, null, null, null);
        ViewUtils.setTextColor(sexView, tagColor);

        // Starts empty, so without a certification the line holds only the platform tag, if there
        // is one.
        String contact = "";
        if (item != null) {
            ExInfo exInfo = item.getExInfo();
            if (exInfo != null) {
                // 用户认证
                ExInfo.Certif certif = exInfo.getCertified();
                if (certif != null) {
                    contact = certif.getBrief();
                }
            }
            String plaYTag = item.getPlatFTag();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(plaYTag)) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffd600"));
                spannableStringBuilder.append(plaYTag + " ");
                // SPAN_EXCLUSIVE_INCLUSIVE covers the whole prefix, including the trailing space;
                // a tag "Pro" gives "Pro ", coloured over 0..4.
                spannableStringBuilder.setSpan(colorSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (!TextUtils.isEmpty(contact)) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                // The contact span starts where the tag prefix ends; after "Pro " a brief "abc" is
                // coloured over 4..7, and with no tag it covers 0..3.
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(contact);
                spannableStringBuilder.setSpan(colorSpan, start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // The line is shown when either part was added; with neither, it is collapsed with
            // GONE instead of showing empty text.
            if (!TextUtils.isEmpty(spannableStringBuilder)) {
                contactView.setText(spannableStringBuilder);
                contactView.setVisibility(View.VISIBLE);
            } else {
                contactView.setVisibility(View.GONE);
            }
        }

        ExInfo exInfo = item.getExInfo();
        if (exInfo != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The parts are avgStar, the rating label, the order count and the order suffix; 4.8
            // and 120 give "4.8评分  120单" with two spaces before the count.
            spannableStringBuilder.append(exInfo.getAvgStar() + "");
            spannableStringBuilder.append("评分  ");
            spannableStringBuilder.append(exInfo.getOrder() + "");
            spannableStringBuilder.append("单");
            descView.setText(spannableStringBuilder);
        } else {
            // Cleared so that text from an earlier bind does not stay when there is no extra info.
            descView.setText("");
        }

        bindHeroes(item.getExInfo());

        SkillPriceItem skillPriceItem = item.getMajorSkill();
        // Without a major skill the price reads 0 and the suffix is empty; otherwise the suffix is
        // the unit after a slash, so a unit "hour" gives "/hour".
        if (skillPriceItem == null) {
            moneyView.setText("0");
            suffixView.setText("");
        } else {
            moneyView.setText(skillPriceItem.getCoinsYuan());
            suffixView.setText("/" + skillPriceItem.getUnit());
        }

        String tag = item.getSpecialTag();
        // A null or empty tag hides the view; its colour was already set once in initView.
        if (TextUtils.isEmpty(tag)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
        }
    }

    /**
     * Shows one icon per hero in slots 0..2 and hides the slots past the hero count. Heroes beyond
     * the third are ignored, and a null list counts as zero, which hides all three. A null exInfo
     * also hides all three.
     */
    private void bindHeroes(ExInfo exInfo) {
        if (exInfo != null) {
            List<ExInfo.Hero> heroes = exInfo.getHeroes();
            int count = heroes == null ? 0 : heroes.size();
            int maxCount = 3;
            for (int i = 0; i < maxCount; i++) {
                if (i >= count) {
                    roleViews[i].setVisibility(View.GONE);
                } else {
                    ExInfo.Hero hero = heroes.get(i);
                    roleViews[i].setVisibility(View.VISIBLE);
                    ImageLoader.displayCroppedImage(roleViews[i], hero.getAvatar(), 0);
                }
            }
        } else {
            for (ImageView roleView : roleViews) {
                roleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // data is inherited from BaseHolder; when nothing is bound, only the base click handling
        // runs.
        if (data != null) {
            ExUserItem item = (ExUserItem) data;
            AnchorDetailActivity.start(v.getContext(), item.getId());
        }
    }

}
