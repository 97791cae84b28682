/*
 * Binds one order into a list row with the creation time, a skill, quantity and unit line, status
 * text, price, the seller's avatar and name, and three action buttons. The buttons and this
 * holder, as OrderActionCallback, are passed to OrderStatusUtils.bindActionButtons, whose
 * callbacks land in the on... methods below. Cancel and confirm are forwarded to the
 * OrderActionListener, while buy-again, after-sale, comment and message open screens directly.
 * bindData stores the order in a field that the row click and every callback read afterwards.
 */
package com.cyveto.coplay.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.UserItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.order.CommentActivity;
import com.cyveto.coplay.order.OrderInfoActivity;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.coplay.order.bean.OrderBriefItem;
import com.cyveto.coplay.order.bean.OrderProductItem;
import com.cyveto.coplay.order.utils.OrderStatusUtils;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.dorvilin.statistics.StatisticsAgent;
import com.tencent.imsdk.TIMConversationType;

/**
 * 订单列表的item holder
 */
public class MyOrderHolder extends BaseHolder implements OrderStatusUtils.OrderActionCallback {

    /**
     * Lets the list's owner handle the two actions this holder does not carry out itself:
     * onPrimaryClick gets cancellations and onSecondaryClick gets confirmations of completion.
     */
    public interface OrderActionListener {
        void onPrimaryClick(OrderItem item);
        void onSecondaryClick(OrderItem item);
    }

    private Context      context;
    private TextView     infoView, stateView, moneyView;
    private TextView     timeView;
    private TextView     nameView;
    /**
     * The last bound order; it is null until the first bindData with a non-null item.
     */
    private OrderItem    order;
    private OrderActionListener listener;
    private TextView     firstButton;
    private TextView     secondButton;
    private TextView     thirdButton;
    private ImageView    avatarView;

    public MyOrderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        context = itemView.getContext();
        avatarView = (ImageView) itemView.findViewById(R.id.iv_image);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        infoView = (TextView) itemView.findViewById(R.id.tv_info);
        stateView = (TextView) itemView.findViewById(R.id.tv_order_state);
        moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        firstButton = (TextView) itemView.findViewById(R.id.first_btn);
        secondButton = (TextView) itemView.findViewById(R.id.second_btn);
        thirdButton = (TextView) itemView.findViewById(R.id.third_btn);
        // All three buttons report to this holder's onClick.
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object data) {
        OrderItem orderItem = (OrderItem) data;
        if (orderItem == null) {
            return;
        }
        this.order = orderItem;
        // Created time is scaled by 1000L in long arithmetic and printed with the pattern
        // yyyy-MM-dd HH:mm, so it shows the date down to the minute.
        timeView.setText(TimeUtils.formatTime(orderItem.getCreated_tm() * 1000L, "yyyy-MM-dd HH:mm"));
        if (orderItem.getBrief() != null) {
            // The parts are joined with no separator: a skill "Duo", quantity 2 and unit "hour"
            // give "Duo2hour"; without a brief the line is just "2hour".
            infoView.setText(joinNonEmpty(orderItem.getBrief().getSkill(), String.valueOf(orderItem.getQuantity()), orderItem.getUnit()));
        } else {
            infoView.setText(joinNonEmpty(String.valueOf(orderItem.getQuantity()), orderItem.getUnit()));
        }
        stateView.setText(OrderStatusUtils.getStatusText(orderItem.getStatus()));
        // The yuan sign is put straight in front of the amount, with no space.
        moneyView.setText("¥" + orderItem.getCoinsYuan());
        OrderStatusUtils.bindActionButtons(orderItem, firstButton, secondButton, thirdButton, this);
        if (orderItem.getSeller() != null) {
            ImageLoader.displayCroppedImage(avatarView, orderItem.getSeller().getAvatar(), R.drawable.shape_round_rect_bg);
            nameView.setText(orderItem.getSeller().getName());
        } else {
            ImageLoader.displayCroppedImage(avatarView, null, R.drawable.shape_round_rect_bg);
            nameView.setText("");
        }
    }

    /**
     * Concatenates the non-empty items in order with no separator; null and empty items are
     * skipped, and if every item is empty the result is an empty string.
     */
    private static String joinNonEmpty(String... items) {
        StringBuilder result = new StringBuilder();
        for (String item : items) {
            if (!TextUtils.isEmpty(item)) {
                result.append(item);
            }
        }
        return result.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Before the first successful bind, a click does nothing beyond the base handling.
        if (order != null) {
            OrderInfoActivity.start(context, order);
        }
    }

    @Override
    public final void onCancelOrder() {
        // Cancelling is left to the listener; with no listener set the callback is dropped.
        if (null != listener) {
            listener.onPrimaryClick(order);
        }
    }

    @Override
    public final void onConfirmDone() {
        if (null != listener) {
            listener.onSecondaryClick(order);
        }
    }

    @Override
    public final void onBuyAgain() {
        // Rebuilds the purchase parameters from the bound order, so the place-order screen opens
        // with the same quantity, unit, seller, partition, skill and option ids. Each group is
        // filled only when its source object exists.
        PayParamsItem bean = new PayParamsItem();
        bean.setNum(order.getQuantity());
        bean.setUnit(order.getUnit());
        if (order.getSeller() != null) {
            UserItem seller = order.getSeller();
            bean.setImageUrl(seller.getAvatar());
            bean.setAnchorId(seller.getId());
            bean.setName(seller.getName());
        }
        if (order.getBrief() != null) {
            OrderBriefItem item = order.getBrief();
            bean.setArea(item.getPartition());
            // Skill and option are concatenated into one string, so "Duo" and "Rank" give
            // "DuoRank".
            bean.setSkill(item.getSkill() + item.getOption());
            bean.setNickname(order.getBrief().getName());
        }
        if (order.getProduct() != null) {
            OrderProductItem item = order.getProduct();
            // The numeric ids are passed on as decimal strings, so 42 becomes "42".
            bean.setSkillOptionId(String.valueOf(item.getSkillOptionId()));
            bean.setSkillPartitionId(String.valueOf(item.getSkillPartitionId()));
        }
        PlaceOrderActivity.start(context, bean);
        StatisticsAgent.onEvent(context, "recurorder_click");
    }

    @Override
    public final void onAfterSale() {
        // The order id becomes the id parameter of the after-sale page address, which opens in the
        // web screen under the after-sale title.
        String url = "https://api.example/api/v1/android/h5?type=after_sale&id=" + order.getOrderId();
        WebViewItem item = new WebViewItem(url, context.getString(R.string.order_after_sale));
        WebActivity.start(context, item);
    }

    @Override
    public final void onComment() {
        CommentActivity.launch(context, order);
        StatisticsAgent.onEvent(context, "listappraise_click");
    }

    @Override
    public final void onSendMessage() {
        // With no seller there is no one to message; otherwise a one-to-one (C2C) conversation
        // opens, keyed by the seller id as text.
        if (order.getSeller() == null) {
            return;
        }
        ChatActivity.start(context, String.valueOf(order.getSeller().getId()),TIMConversationType.C2C);
    }

    /**
     * Until this is called, the cancel and confirm callbacks go nowhere.
     */
    public final void setListener(OrderActionListener actionListener) {
        listener = actionListener;
    }
}
