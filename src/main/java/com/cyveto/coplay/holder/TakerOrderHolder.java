/*
 * Binds one taker-side OrderItem to its row: the order user's name, avatar and gender-styled age,
 * the order type, nick and area, the actual-coins amount and the creation time. updateStatus reads
 * orderItem's status string and sets the status text, orderStatusCode and which of the take,
 * cancel, finish and view-comment containers are visible. onClick turns taps into analytics
 * events, chat or detail screens, or EventBus posts, and the code chosen by updateStatus goes
 * along with the chat event and the root click.
 */
package com.cyveto.coplay.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.UserItem;
import com.cyveto.coplay.order.OrderInfoActivity;
import com.cyveto.coplay.order.ReplyCommentActivity;
import com.cyveto.coplay.taker.model.TabItem;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.StringUtils;
import com.dorvilin.statistics.StatisticsAgent;
import com.tencent.imsdk.TIMConversationType;

import org.greenrobot.eventbus.EventBus;

/**
 * Order row on the taker side. Action buttons follow the order status, and actions are posted as
 * TabItem events carrying an action code, the order id and itemPosition.
 */
public class TakerOrderHolder extends BaseHolder {
    /**
     * Taken from the item view in initView; it is used for resources, strings, analytics events
     * and starting activities.
     */
    private Context context;
    /**
     * 头像
     */
    private ImageView headerView;
    /**
     * 昵称
     */
    private TextView nickView;
    /**
     * 昵称提示
     */
    private TextView nickTipsView;
    /**
     * 性别、年龄
     */
    private TextView senderAgeView;
    /**
     * 金额
     */
    private TextView senderMoneyView;
    /**
     * 昵称、区服
     */
    private LinearLayout areaNickLayout;
    /**
     * 订单类型
     */
    private TextView orderTypeView;
    /**
     * 订单时间
     */
    private TextView orderTimeView;
    /**
     * 昵称名称
     */
    private TextView senderNameView;
    /**
     * 区服
     */
    private TextView areaView;
    /**
     * 区服提示
     */
    private TextView areaTipsView;
    /**
     * 订单状态
     */
    private TextView orderStatesView;
    /**
     * 发送消息
     */
    private LinearLayout sendMessageLayout;
    /**
     * 接单按钮
     */
    private LinearLayout takeOrderLayout;
    /**
     * 取消订单按钮
     */
    private LinearLayout cancelOrderLayout;
    /**
     * 确认取消
     */
    private LinearLayout confirmCancelLayout;
    /**
     * 拒绝取消
     */
    private LinearLayout rejectCancelLayout;
    /**
     * 结束订单
     */
    private LinearLayout finishLayout;
    /**
     * 查看评论
     */
    private LinearLayout lookCommentLayout;

    /**
     * 布局根界面
     */
    private RelativeLayout rootView;
    /**
     * 位置
     */
    private int itemPosition;

    /**
     * 1 待接单  2 进行中  3 待取消  4 已取消  5 已完成
     */
    private String orderStatusCode;
    /**
     * Set only by a non-null bind. updateStatus and the send-message tap read it, while the other
     * taps read the inherited data field.
     */
    private OrderItem orderItem;

    public TakerOrderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        context = itemView.getContext();
        senderNameView = (TextView) itemView.findViewById(R.id.sender_name_tv);
        senderAgeView = (TextView) itemView.findViewById(R.id.sender_age_tv);
        senderMoneyView = (TextView) itemView.findViewById(R.id.sender_money_tv);
        orderStatesView = (TextView) itemView.findViewById(R.id.sender_order_states_tv);
        orderTypeView = (TextView) itemView.findViewById(R.id.sender_order_type_tv);
        orderTimeView = (TextView) itemView.findViewById(R.id.sender_order_time_tv);
        areaView = (TextView) itemView.findViewById(R.id.sender_area_tv);
        areaTipsView = (TextView) itemView.findViewById(R.id.sender_area_tips_tv);
        nickView = (TextView) itemView.findViewById(R.id.sender_nick_tv);
        nickTipsView = (TextView) itemView.findViewById(R.id.sender_nick_tips_tv);

        headerView = (ImageView) itemView.findViewById(R.id.sender_header_iv);

        areaNickLayout = (LinearLayout) itemView.findViewById(R.id.sender_area_nick_layout);
        sendMessageLayout = (LinearLayout) itemView.findViewById(R.id.send_message_layout);
        takeOrderLayout = (LinearLayout) itemView.findViewById(R.id.take_order_layout);

        cancelOrderLayout = (LinearLayout) itemView.findViewById(R.id.cancel_order_layout);
        confirmCancelLayout = (LinearLayout) itemView.findViewById(R.id.confirm_cancel_order_layout);
        rejectCancelLayout = (LinearLayout) itemView.findViewById(R.id.reject_cancel_order_layout);
        lookCommentLayout = (LinearLayout) itemView.findViewById(R.id.look_comment_layout);
        finishLayout = (LinearLayout) itemView.findViewById(R.id.finish_layout);


        rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);

        // cancelOrderLayout is the only looked-up container with no click listener; updateStatus
        // uses it for visibility alone.
        sendMessageLayout.setOnClickListener(this);
        takeOrderLayout.setOnClickListener(this);
        confirmCancelLayout.setOnClickListener(this);
        rejectCancelLayout.setOnClickListener(this);
        lookCommentLayout.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
        //规定昵称的最大长度
        int textMaxWidth = DisplayUtil.screenWidth- DisplayUtil.dpToPx(context,275);
        senderNameView.setMaxWidth(textMaxWidth);
    }

    @Override
    public final void bindData(Object data) {
        OrderItem item = (OrderItem) data;
        // A null item returns without touching any view, so the row keeps the previous item's
        // content and orderItem.
        if (item != null) {
            orderItem = item;
            // When the user is null, name, avatar and age are cleared.
            // Any gender other than "male", including null, gets the female styling.
            if (orderItem.getUser() != null) {
                UserItem userItem = orderItem.getUser();
                senderNameView.setText(userItem.getName());
                ImageLoader.displayCroppedImage(headerView, userItem.getAvatar(), R.drawable.shape_round_rect_bg);
                Drawable drawable = null;
                int sexBgRessId = 0;
                if (TextUtils.equals("male", userItem.getGender())) {
                    sexBgRessId = R.drawable.sex_male_bg;
                    drawable = context.getResources().getDrawable(R.drawable.icon_sex_male);
                } else {
                    sexBgRessId = R.drawable.sex_female_bg;
                    drawable = context.getResources().getDrawable(R.drawable.icon_sex_female);
                }
                senderAgeView.setBackgroundResource(sexBgRessId);
                senderAgeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // The 1000L factor widens the product to long, so even an int birthday cannot
                // overflow while being scaled.
                int age = TimeUtils.getAge(userItem.getBirthday() * 1000L);
                senderAgeView.setText(String.valueOf(age));
            } else {
                senderNameView.setText("");
                ImageLoader.displayCroppedImage(headerView, null, R.drawable.shape_round_rect_bg);
                // Resource id 0 removes the age background, and null drawables clear the icon, so
                // no styling from an earlier user remains.
                senderAgeView.setBackgroundResource(0);
                senderAgeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                senderAgeView.setText("");
            }
            // Must come after orderItem is assigned above, because updateStatus dereferences
            // orderItem and would fail on the first bind otherwise.
            updateStatus();
            if (((OrderItem) this.data).getBrief() != null) {

                // Parts are joined with no separator: category "A", type "B", quantity 2 and unit
                // "h" give "AB2h".
                orderTypeView.setText(StringUtils.nullToEmpty(((OrderItem) this.data).getBrief().getCategory()) + StringUtils.nullToEmpty(((OrderItem) this.data).getBrief().getType()) + ((OrderItem) this.data).getQuantity() + StringUtils.nullToEmpty(((OrderItem) this.data).getUnit()));
                nickView.setText(StringUtils.nullToEmpty(((OrderItem) this.data).getBrief().getNick()));
                // Both tips are shown first. The nick tip is then hidden when the nick is empty,
                // while the area tip stays visible even with an empty area.
                areaTipsView.setVisibility(View.VISIBLE);
                nickTipsView.setVisibility(View.VISIBLE);
                areaView.setText(StringUtils.nullToEmpty(((OrderItem) this.data).getBrief().getArea()));
                if (TextUtils.isEmpty(StringUtils.nullToEmpty(((OrderItem) this.data).getBrief().getNick()))) {
                    nickTipsView.setVisibility(View.GONE);
                }
            } else {
                // Without a brief the type line is only quantity and unit, for example "2h".
                orderTypeView.setText(((OrderItem) this.data).getQuantity() + StringUtils.nullToEmpty(((OrderItem) this.data).getUnit()));
                nickView.setText("");
                areaView.setText("");
                areaTipsView.setVisibility(View.GONE);
                nickTipsView.setVisibility(View.GONE);
            }

            // When brief is null, nickView and areaView are cleared above, so the layout is
            // hidden. INVISIBLE keeps the layout's space.
            if (TextUtils.isEmpty(nickView.getText()) && TextUtils.isEmpty(areaView.getText())) {
                areaNickLayout.setVisibility(View.INVISIBLE);
            } else {
                areaNickLayout.setVisibility(View.VISIBLE);
            }
			// Any exception from the conversion, such as on unparsable text, is caught and leaves
			// actualCoins at 0, so the amount then reads as 0.
			double actualCoins=0;
			try {
				actualCoins=Double.valueOf(orderItem.getActual_coins());
			}catch (Exception e){
				e.printStackTrace();
			}

            // The value is divided by 100 before R.string.balance_show formats it: actual_coins
            // "1250" gives 12.5, shown after the "￥" sign.
            senderMoneyView.setText("￥" + context.getString(R.string.balance_show,actualCoins/100));
            // created_tm is scaled by 1000L as a long before TimeUtils formats it with MM-dd
            // HH:mm.
            orderTimeView.setText(TimeUtils.formatTime(orderItem.getCreated_tm() * 1000L, "MM-dd HH:mm"));
            // Runs updateStatus again with the same orderItem, so the status views end up as after
            // the first call.
            updateStatus();
        }
    }

    /**
     * 更新状态
     */
    private void updateStatus() {
        // The status text and orderStatusCode are cleared first. An empty status hides the
        // buttons.
        orderStatesView.setText("");
        orderStatusCode = null;
        // The checks below are separate ifs on distinct strings, so at most one branch runs. A
        // non-empty status that none of them names leaves the text empty, orderStatusCode null and
        // the buttons as the previous bind left them.
        if (TextUtils.isEmpty(orderItem.getStatus())) {
            hideActionButtons();
        } else {
            // Waiting for cancellation: only the cancel container is shown, with code 3.
            if ("cancelling".equals(orderItem.getStatus())) {
                takeOrderLayout.setVisibility(View.GONE);
                cancelOrderLayout.setVisibility(View.VISIBLE);
                lookCommentLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.GONE);
                orderStatesView.setText(context.getResources().getString(R.string.taker_order_wait_cancel));
                orderStatusCode = "3";
            }
            // In progress: only the finish button is shown, with code 2.
            if ("processed".equals(orderItem.getStatus())) {
                takeOrderLayout.setVisibility(View.GONE);
                cancelOrderLayout.setVisibility(View.GONE);
                lookCommentLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                orderStatesView.setText(context.getResources().getString(R.string.taker_ongoing));
                orderStatusCode = "2";
            }

            // Waiting to be taken: only the take-order button is shown, with code 1.
            if ("paid".equals(orderItem.getStatus())) {
                takeOrderLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.GONE);
                lookCommentLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.GONE);
                orderStatesView.setText(context.getResources().getString(R.string.taker_wait));
                orderStatusCode = "1";
            }

            // finished and closed both map to completed, code 5, and show only the view-comment
            // button.
            if ("finished".equals(orderItem.getStatus())
                    || "closed".equals(orderItem.getStatus())) {
                takeOrderLayout.setVisibility(View.GONE);
                cancelOrderLayout.setVisibility(View.GONE);
                lookCommentLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                orderStatesView.setText(context.getResources().getString(R.string.taker_completed));
                orderStatusCode = "5";
            }
            //废弃或已退款的订单视为已取消
            if ("discard".equals(orderItem.getStatus()) || "refunded_by_user".equals(orderItem.getStatus()) || "refunded_by_seller".equals(orderItem.getStatus()) || "refunded_by_cms".equals(orderItem.getStatus()) || "refunded_by_timeout".equals(orderItem.getStatus()) || "refunded_by_timeout2".equals(orderItem.getStatus())) {
                // All six discard and refund values hide every action container and map to code 4.
                hideActionButtons();
                orderStatesView.setText(context.getResources().getString(R.string.taker_order_already_cancel));
                orderStatusCode = "4";
            }
        }
    }

    /**
     * Hides the four status-driven containers; the send-message, confirm, reject and root views
     * keep their visibility.
     */
    private void hideActionButtons() {
        takeOrderLayout.setVisibility(View.GONE);
        cancelOrderLayout.setVisibility(View.GONE);
        lookCommentLayout.setVisibility(View.GONE);
        finishLayout.setVisibility(View.GONE);
    }


    /**
     * itemPosition is separate from BaseHolder's position. It stays 0 until the adapter calls this,
     * and it is what the posted TabItem carries.
     */
    public final void setPosition(int position) {
        this.itemPosition = position;
    }

    @Override
    public void onClick(View v) {
        // Unlike the other holders in this package, this handler does not call super.onClick
        // first.
        switch (v.getId()) {
            case R.id.send_message_layout:
                // orderStatusCode is null when the current status matched nothing.
                StatisticsAgent.onEventWithParam(context, "ds_sentchat_click",orderStatusCode);
                // The chat opens as a C2C conversation keyed by the order user's id as text. It is
                // skipped when no order has been bound or the order has no user.
                if (orderItem != null) {
                    UserItem userItem = orderItem.getUser();
                    if (userItem != null) {
                        ChatActivity.start(context, String.valueOf(orderItem.getUser().getId()), TIMConversationType.C2C);
                    }
                }

                break;
            case R.id.take_order_layout:
                //接单
                StatisticsAgent.onEvent(context, "ds_startorder_click");
                // Action codes posted in TabItem are 1 take, 2 confirm cancellation and 3 finish,
                // each with the order id from data and itemPosition.
                EventBus.getDefault().post(new TabItem(1, ((OrderItem) data).getOrderId(), itemPosition));
                break;
            case R.id.confirm_cancel_order_layout:
                //确认取消
                StatisticsAgent.onEvent(context, "ds_confirmcancel_click");
                EventBus.getDefault().post(new TabItem(2, ((OrderItem) data).getOrderId(), itemPosition));
                break;
            // There is no break here: a reject tap falls into the finish case, logging
            // ds_endorder_click and posting code 3 just like a finish tap.
            case R.id.reject_cancel_order_layout:
                //拒绝取消
            case R.id.finish_layout:
                //结束订单
                StatisticsAgent.onEvent(context, "ds_endorder_click");
                EventBus.getDefault().post(new TabItem(3, ((OrderItem) data).getOrderId(), itemPosition));
                break;


            case R.id.look_comment_layout:
                //查看评论
                StatisticsAgent.onEvent(context, "ds_myassessment_click");
                // Opens the reply-comment screen with the whole bound OrderItem.
                ReplyCommentActivity.start(context, (OrderItem) data);
                break;
            case R.id.root_view:
                // The root click passes the current orderStatusCode, which may be null.
                OrderInfoActivity.startWithParams(context, (OrderItem) data, orderStatusCode);
                break;
        }
    }
}
