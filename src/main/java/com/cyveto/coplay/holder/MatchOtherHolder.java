/*
 * Binds a matched user entry into a compact row with the avatar, name, age on a gender-specific
 * background, up to three tag labels, product price, average rating and total orders. initView
 * stores the context, which bindData then uses for drawables and format strings. As in
 * MatchKingHolder, a click does not navigate; it passes the stored position and the user id to the
 * OrderCountdownListener.
 */
package com.cyveto.coplay.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.ProductItem;
import com.cyveto.coplay.bean.TagItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.coplay.order.listener.OrderCountdownListener;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;

import java.util.List;

public class MatchOtherHolder extends BaseHolder {

    private ImageView    avatarView;
    private TextView     nameView;
    private TextView     ageView;
    private TextView     label1View;
    private TextView     label2View;
    private TextView     label3View;
    private TextView     descView;
    private TextView     moneyView;
    private TextView     billNumberView;

    /**
     * Taken from the item view in initView; bindData depends on it being set.
     */
    private Context      context;
    private int position;
    private OrderCountdownListener listener;

    public MatchOtherHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        context = itemView.getContext();
        avatarView = (ImageView) itemView.findViewById(R.id.iv_image);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        ageView = (TextView) itemView.findViewById(R.id.tv_age);
        label1View = (TextView) itemView.findViewById(R.id.tv_label1);
        label2View = (TextView) itemView.findViewById(R.id.tv_label2);
        label3View = (TextView) itemView.findViewById(R.id.tv_label3);
        moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        billNumberView = (TextView) itemView.findViewById(R.id.tv_bill_number);
        FontUtils.applyDinFont(moneyView);
    }

    @Override
    public final void bindData(Object data) {
        ExUserItem item = (ExUserItem) data;
        // A null item leaves every view as the previous bind left it.
        if (item == null) {
            return;
        }
        ImageLoader.displayCroppedImage(avatarView, item.getAvatar(),  R.drawable.shape_round_rect_bg);
        nameView.setText(item.getName());
        // The 1000L literal keeps the scaling in long arithmetic, so 946684800 becomes
        // 946684800000.
        ageView.setText("" + TimeUtils.getAge(item.getBirthday() * 1000L));
        List<TagItem> tags = item.getTags();
        // All three labels are hidden first so that only the ones set below reappear; tags after
        // the third are ignored. For example, two tags show label1 and label2 and leave label3
        // hidden.
        label1View.setVisibility(View.GONE);
        label2View.setVisibility(View.GONE);
        label3View.setVisibility(View.GONE);
        if (null != tags && tags.size() != 0) {
            if (tags.size() >= 3) {
                setLabel(label1View, tags.get(0).getName());
                setLabel(label2View, tags.get(1).getName());
                setLabel(label3View, tags.get(2).getName());
            } else if (tags.size() >= 2) {
                setLabel(label1View, tags.get(0).getName());
                setLabel(label2View, tags.get(1).getName());
            } else {
                setLabel(label1View, tags.get(0).getName());
            }
        }

        int sexBgRes;
        Drawable sexDrawable;
        // Only the exact string "male" picks the male style; null, "female" or any other value
        // gets the female background and icon, and TextUtils.equals does not throw on null.
        if (TextUtils.equals("male", item.getGender())) {
            sexBgRes = R.drawable.sex_male_bg;
            sexDrawable = context.getResources().getDrawable(R.drawable.icon_sex_male);
        } else {
            sexBgRes = R.drawable.sex_female_bg;
            sexDrawable = context.getResources().getDrawable(R.drawable.icon_sex_female);
        }
        ageView.setBackgroundResource(sexBgRes);
        // This call sizes the icon from its intrinsic bounds, so no setBounds call is needed,
        // unlike in the other rows.
        ageView.setCompoundDrawablesWithIntrinsicBounds(sexDrawable, null, null, null);

        // Cleared first so that an item without an attach or product shows no price.
        moneyView.setText("");
        if (item.getAttach() != null) {
            ProductItem productItem = item.getAttach().getProduct();
            if (productItem != null) {
                moneyView.setText(productItem.getCoinsYuan());
            }
        }
        if (item.getExInfo() != null) {
            ExInfo exInfo = item.getExInfo();
            if (exInfo != null) {
                // Rating and order count are each passed as text into a format string; without
                // extra info both lines are cleared.
                descView.setText(context.getString(R.string.avg_star, String.valueOf(exInfo.getAvgStar())));
                billNumberView.setText(context.getString(R.string.total_orders, String.valueOf(exInfo.getOrder())));
            }
        } else {
            descView.setText("");
            billNumberView.setText("");
        }
    }

    /**
     * Shows content in the view, or hides the view when content is null or empty, so a tag with a
     * blank name takes no space.
     */
    private static void setLabel(TextView view, String content) {
        if (TextUtils.isEmpty(content)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(content);
        }
    }

    public final void setPosition(int pos) {
        position = pos;
    }

    public final void setListener(OrderCountdownListener countdownListener) {
        listener = countdownListener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Nothing is reported until both a bound item and a listener exist.
        if (data != null && listener != null) {
            ExUserItem item = (ExUserItem) data;
            listener.onCountdownTick(position, item.getId());
        }
    }
}
