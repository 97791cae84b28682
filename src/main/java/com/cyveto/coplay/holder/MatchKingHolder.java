/*
 * Binds a matched user entry into a row much like the genius row, with the avatar, name, age with
 * gender icon and colour, certification brief, rating and order count, up to three hero icons, a
 * price from the attached product, a special tag and the platform tag. The click does not
 * navigate. It reports the position stored by setPosition and the user id to the
 * OrderCountdownListener stored by setListener. Until a listener is set, a click runs only the
 * base handling, and the position sent is 0 if setPosition was never called.
 */
package com.cyveto.coplay.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.ProductItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.coplay.order.listener.OrderCountdownListener;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.ViewUtils;

import java.util.List;

public class MatchKingHolder extends BaseHolder {

    private TextView     nameView;
    private TextView     tagView;
    private TextView     sexView;
    private TextView     contactView;
    private TextView     descView;
    private TextView     moneyView;
    private TextView     suffixView;
    /**
     * Shows the certification brief; in this row the platform tag goes to contactView.
     */
    private TextView     locationView;
    private ImageView    avatarView;
    private ImageView[]  roleViews;

    public MatchKingHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        avatarView = (ImageView) itemView.findViewById(R.id.iv_image);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        tagView = (TextView) itemView.findViewById(R.id.tv_tag);
        sexView = (TextView) itemView.findViewById(R.id.tv_sex);
        contactView = (TextView) itemView.findViewById(R.id.tv_contact_way);
        locationView = (TextView) itemView.findViewById(R.id.tv_location);
        ImageView roleView1 = (ImageView) itemView.findViewById(R.id.iv_player_roles_1);
        ImageView roleView2 = (ImageView) itemView.findViewById(R.id.iv_player_roles_2);
        ImageView roleView3 = (ImageView) itemView.findViewById(R.id.iv_player_roles_3);
        suffixView = (TextView) itemView.findViewById(R.id.tv_suffix);
        moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        FontUtils.applyDinFont(moneyView);
        // Three slots, matching the maxCount used in bindHeroes.
        roleViews = new ImageView[3];
        roleViews[0] = roleView1;
        roleViews[1] = roleView2;
        roleViews[2] = roleView3;
        ViewUtils.setTextColor(tagView, Color.parseColor("#ffd600"));
    }

    @Override
    public final void bindData(Object data) {
        ExUserItem item = (ExUserItem) data;
        ImageLoader.displayCroppedImage(avatarView, item.getAvatar(), R.drawable.shape_round_rect_bg);
        nameView.setText(item.getName());
        // Scaled to a long by 1000L, so 946684800 becomes 946684800000 without int overflow.
        int age = TimeUtils.getAge(item.getBirthday() * 1000L);
        sexView.setText(String.valueOf(age));
        int tagColor;
        int iconId;
        // Any item that is not female gets the male icon and colour.
        if (item.isFemale()) {
            iconId = R.drawable.icon_woman;
            tagColor = Color.parseColor("#dc3e14");
        } else {
            iconId = R.drawable.icon_man;
            tagColor = Color.parseColor("#3463ff");
        }
        Drawable woman = sexView.getResources().getDrawable(iconId);
        // Bounds must be set before setCompoundDrawables or the icon has zero size.
        woman.setBounds(0, 0, woman.getMinimumWidth(), woman.getMinimumHeight());
        sexView.setCompoundDrawables(woman, null, null, null);
        ViewUtils.setTextColor(sexView, tagColor);

        // The brief is written only when both the extra info and the certification exist.
        if (item != null) {
            ExInfo exInfo = item.getExInfo();
            if (exInfo != null) {
                // 用户认证
                ExInfo.Certif certif = exInfo.getCertified();
                if (certif != null) {
                    locationView.setText(certif.getBrief());
                }
            }
        }

        ExInfo exInfo = item.getExInfo();
        if (exInfo != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The format matches the genius row but has a single space after the rating label: 4.8
            // and 120 give "4.8评分 120单".
            spannableStringBuilder.append(exInfo.getAvgStar() + "");
            spannableStringBuilder.append("评分 ");
            spannableStringBuilder.append(exInfo.getOrder() + "");
            spannableStringBuilder.append("单");
            descView.setText(spannableStringBuilder);
        } else {
            descView.setText("");
        }

        bindHeroes(item.getExInfo());

        // Both views are cleared first, so a missing attach, product or skill leaves them blank
        // instead of keeping text from an earlier bind.
        moneyView.setText("");
        suffixView.setText("");
        if (item.getAttach() != null) {
            ProductItem productItem = item.getAttach().getProduct();
            if (productItem != null) {
                moneyView.setText(String.valueOf(productItem.getCoinsYuan()));
                if (productItem.getSkill() != null) {
                    // The suffix appears only when the product has a skill; a unit "game" gives
                    // "/game".
                    suffixView.setText("/" + productItem.getSkill().getUnit());
                }
            }
        }

        String tag = item.getSpecialTag();
        if (TextUtils.isEmpty(tag)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
        }

        // The platform tag alone fills the contact line here, and a null or empty tag hides it.
        if (TextUtils.isEmpty(item.getPlatFTag())) {
            contactView.setVisibility(View.GONE);
        } else {
            contactView.setVisibility(View.VISIBLE);
            contactView.setText(item.getPlatFTag());
        }
    }

    /**
     * Caps the icons at three and hides the slots past the hero count. A null hero list leaves all
     * three slots as they are; a null exInfo hides all three.
     */
    private void bindHeroes(ExInfo exInfo) {
        if (exInfo != null) {
            List<ExInfo.Hero> heroes = exInfo.getHeroes();
            if (heroes != null) {
                int count = heroes.size();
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
            }
        } else {
            for (ImageView roleView : roleViews) {
                roleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The row index reported on click; it is 0 until setPosition stores another value.
     */
    private int position;
    /**
     * Receives clicks; until setListener is called it is null and clicks are not reported.
     */
    private OrderCountdownListener listener;

    public final void setPosition(int pos) {
        position = pos;
    }

    public final void setListener(OrderCountdownListener countdownListener) {
        listener = countdownListener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both must be present; onCountdownTick serves as the click callback and gets the stored
        // position and the user id.
        if (data != null && listener != null) {
            ExUserItem item = (ExUserItem) data;
            listener.onCountdownTick(position, item.getId());
        }
    }
}
