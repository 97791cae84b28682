/*
 * Shows the signed-in user's expense order bill as a paged list, and lets the user cancel or
 * confirm a single order. Pages are fetched ten at a time with a cursor: requestOrders sends the
 * last loaded order's key as "after", or no cursor for the first page. Each success and error
 * callback only posts a Message to the WeakHandler, and handlerCallback applies the result to the
 * views. The shared orders list and the loadingMore flag decide whether a page replaces or extends
 * the list, so the flag must be set before the request it describes. A nested ItemDecoration
 * paints a coloured strip below each row.
 */
package com.cyveto.coplay.order;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderBillItem;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.holder.MyOrderHolder;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.adapter.OrderAdapter;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.holder.HolderItem;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.NetworkUtils;
import com.cyveto.sports.common.util.ToastUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.c;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The activity registers itself as the listener for its rows, its handler and its refresh layout,
 * so all of those callbacks arrive in this one class.
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, MyOrderHolder.OrderActionListener, IHandlerMessage, com.scwang.smartrefresh.layout.c.a, c {


    private View titleBar;
    private View commentArea;
    private View commentButton;
    private RecyclerView orderList;
    private OrderAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Created in onCreate as a WeakHandler over this activity. Every request callback hands its
     * result to handlerCallback through this handler instead of touching the views or the orders
     * list itself.
     */
    private Handler handler;
    /**
     * Stays null until the first non-null bill reply. A first page or a refresh replaces it, and a
     * load-more page extends it. The adapter is rebuilt from it, and its last element's key is the
     * cursor for the next page.
     */
    private List<OrderItem> orders;
    private h refreshLayout;
    /**
     * True from the start of a load-more request until its reply is handled in case 1 or case 2.
     * It decides whether a page is appended or replaces the list, and whether an empty page shows
     * a toast or the empty view.
     */
    private boolean loadingMore;

    public static void start(Context context) {
        Intent starter = new Intent(context, MyOrderActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        View listRoot = findViewById(R.id.list_root);
        setErrorRootView(listRoot);
        commentArea = findViewById(R.id.comment_area);
        commentButton = findViewById(R.id.comment_btn);
        titleBar = findViewById(R.id.title_bar);
        DisplayUtil.setStatusBarPadding(titleBar);
        orderList = (RecyclerView) findViewById(R.id.order_list);
        refreshLayout = (h) findViewById(R.id.refreshLayout);
        refreshLayout.c(true);
        // The casts select which overload of b receives the activity, because the activity
        // implements both refresh interface types.
        refreshLayout.b((c) this);
        refreshLayout.b((com.scwang.smartrefresh.layout.c.a) this);
        commentArea.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        StatisticsAgent.onEvent(this, "myorderpage");
        // Must exist before the first requestOrders call below, because the callbacks post to it.
        handler = new WeakHandler<>(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new OrderAdapter(this);
        orderList.setAdapter(adapter);
        orderList.setLayoutManager(layoutManager);
        orderList.setItemAnimator(new DefaultItemAnimator());
        // Uses the three-argument constructor, so the gap is 9dp converted to pixels and is filled
        // with this colour.
        DividerDecoration decoration = new DividerDecoration(this, DisplayUtil.dpToPx(this, 9.0F), getResources().getColor(R.color._31323c));
        orderList.addItemDecoration(decoration);

        showLoading();
        // A null cursor sends no "after" parameter, and loadingMore is still false, so the reply
        // replaces the list.
        requestOrders(null);
    }

    // Load more: continue after the key of the last loaded order
    @Override
    public final void a(h refreshLayout) {
        loadingMore = true;
        // With no order loaded yet, the first page is requested and appended. Otherwise the last
        // order's key is the cursor for the next page.
        if (orders == null || orders.isEmpty()) {
            requestOrders(null);
            return;
        }
        // The newest page's last order marks where the server should continue. For example, if the
        // last loaded order has key "k42", the request carries after=k42.
        OrderItem item = orders.get(orders.size() - 1);
        requestOrders(item.getKey());
    }

    // Refresh: reload from the first page
    @Override
    public final void b(h refreshLayout) {
        // loadingMore is left as it is here, so a reply that arrives while no load-more is pending
        // replaces the whole list.
        requestOrders(null);
    }

    /**
     * Builds a GET with the stored user token, type "expenses", option "all" and limit 10. The
     * cursor is added only when it is non-empty, so null and "" both ask for the first page.
     */
    private void requestOrders(String after) {
        HttpUrl.Builder builder = HttpUrl.parse("https://api.example/pay/v1/android/purchase/order/bill").newBuilder();
        builder.addQueryParameter("token", LoginHelper.getLoginValue("user_token"));
        builder.addQueryParameter("type", "expenses");
        builder.addQueryParameter("option", "all");
        builder.addQueryParameter("limit", "10");
        if (!TextUtils.isEmpty(after))
            builder.addQueryParameter("after", after);
        Request.Builder request = new Request.Builder().get();
        request.url(builder.build());
        // parseResponse turns the body into BaseNet<OrderBillItem>, and onSuccess casts its data
        // to OrderBillItem to match that type.
        RequestUtils.enqueue(request.build(), new DataCallback() {
            @Override
            public final void onSuccess(Object data) {
                OrderBillItem orderBillItem = (OrderBillItem) data;
                Message message = Message.obtain();
                // what 1 carries the bill and what 2 carries the NetError. Both are handled in
                // handlerCallback.
                message.what = 1;
                message.obj = orderBillItem;
                handler.sendMessage(message);
            }

            @Override
            public final BaseNet<OrderBillItem> parseResponse(String response) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseNet<OrderBillItem>>() {
                }.getType();
                BaseNet<OrderBillItem> net = gson.fromJson(response, type);
                return net;
            }

            @Override
            public final void onError(NetError error) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = error;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Wraps each order in a HolderItem bound to the item_my_order layout and keeps the list order.
     * It is called only from case 1, after orders has been assigned, so orders is non-null here.
     */
    private List<HolderItem> buildItems() {
        List<HolderItem> items = new ArrayList<>();
        for (OrderItem orderItem : orders) {
            HolderItem holderItem = new HolderItem(R.layout.item_my_order);
            holderItem.setData(orderItem);
            items.add(holderItem);
        }
        return items;
    }

    @Override
    protected final void onRetry() {
        super.onRetry();
        showLoading();
        requestOrders(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public final void onPrimaryClick(final OrderItem item) {
        showTransparentLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.getOrderId());
        params.put("token", LoginHelper.getLoginValue("user_token"));
        params.put("t", TimeUtils.currentTimeSeconds());
        RequestBody body = RequestUtils.buildSignedBody(this, params);
        Request.Builder request = new Request.Builder().url("https://api.example/pay/v1/android/purchase/order/cancel").post(body);
        RequestUtils.enqueue(request.build(), new DefaultCallback() {
            @Override
            public final BaseNet parseResponse(String response) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseNet>() {
                }.getType();
                BaseNet net = gson.fromJson(response, type);
                return net;
            }

            @Override
            public final void onSuccess(Object data) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = item;
                handler.sendMessage(message);
            }

            @Override
            public final void onError(NetError error) {
                Message message = Message.obtain();
                message.what = 4;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }



    @Override
    public final void onSecondaryClick(final OrderItem item) {
        showTransparentLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.getOrderId());
        params.put("token", LoginHelper.getLoginValue("user_token"));
        params.put("t", TimeUtils.currentTimeSeconds());
        RequestBody body = RequestUtils.buildSignedBody(this, params);
        Request.Builder request = new Request.Builder().url("https://api.example/pay/v1/android/purchase/order/confirm").post(body);
        RequestUtils.enqueue(request.build(), new DefaultCallback() {
            @Override
            public final BaseNet parseResponse(String response) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseNet>() {
                }.getType();
                BaseNet net = gson.fromJson(response, type);
                return net;
            }

            @Override
            public final void onSuccess(Object data) {
                Message message = Message.obtain();
                message.what = 5;
                message.obj = item;
                handler.sendMessage(message);
            }

            @Override
            public final void onError(NetError error) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }


    // 1/2: order list loaded/failed, 3/4: cancel done/failed, 5/6: confirm done/failed
    @Override
    public void handlerCallback(Message message) {
        switch (message.what) {
            case 1:
                clearStatusViews();
                OrderBillItem orderBillItem = (OrderBillItem) message.obj;
                // With a null bill, nothing past clearing the status views runs, so the list stays
                // as it was.
                if (null != orderBillItem) {
                    if (orders == null) {
                        orders = new ArrayList<>();
                    }
                    refreshLayout.x();
                    refreshLayout.y();
                    List<OrderItem> orderItems = orderBillItem.getOrders();
                    // An empty page during load more only shows a toast and keeps the loaded rows.
                    // On the first page or a refresh, it shows the empty view instead.
                    if (null == orderItems || orderItems.size() == 0) {
                        if (loadingMore) {
                            loadingMore = false;
                            ToastUtil.showToast(this, getString(R.string.no_more_data));
                        } else {
                            showEmpty();
                        }
                        return;
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        orders.addAll(orderBillItem.getOrders());
                    } else {
                        // The reply's own list becomes orders, so later load-more pages are added
                        // to that same list.
                        orders = orderBillItem.getOrders();
                    }
                    // The whole item list is rebuilt from orders on every page instead of
                    // inserting only the new rows.
                    adapter.setItems(buildItems());
                }
                break;
            case 2:
                clearStatusViews();
                loadingMore = false;
                refreshLayout.x();
                refreshLayout.y();
                // The message depends on connectivity. With no network available the user sees
                // network_error; otherwise the request reached the network and net_data_error is
                // shown.
                String errMsg = NetworkUtils.isNetworkAvailable(this) ? getString(R.string.net_data_error) : getString(R.string.network_error);
                showErrorMessage(errMsg);
                NetError error = (NetError) message.obj;
                NetErrorHandler.handleError(this, error);
                break;
            case 3:
                clearStatusViews();
                OrderItem item = (OrderItem) message.obj;

                // An order whose status is "processed" only gets a toast saying the cancel request
                // was sent, and its status is left unchanged. Any other status becomes
                // "refunded_by_user", and the list is redrawn from that same OrderItem instance.
                if (TextUtils.equals(item.getStatus(), "processed")) {
                    ToastUtil.showToast(this, getString(R.string.send_cancel_order_succ));
                } else {
                    ToastUtil.showToast(this, getString(R.string.cancel_order_succ));
                    item.setStatus("refunded_by_user");
                    adapter.notifyDataSetChanged();
                }

                break;
            case 4:
                clearStatusViews();
                NetErrorHandler.handleError(this, (NetError) message.obj);
                break;
            case 5:
                clearStatusViews();
                ToastUtil.showToast(this, getString(R.string.confirm_order_succ));
                OrderItem orderItem = (OrderItem) message.obj;
                // The OrderItem is the instance held in orders, so setting its status and
                // notifying the adapter updates its row without a reload.
                orderItem.setStatus("finished");
                adapter.notifyDataSetChanged();
                break;
            case 6:
                clearStatusViews();
                NetErrorHandler.handleError(this, (NetError) message.obj);
                break;
        }
    }


    /**
     * Leaves a gap after every row and paints it. The theme's list divider drawable is drawn
     * first, and then the paint, when present, fills the same rectangle over it.
     */
    private final class DividerDecoration extends RecyclerView.ItemDecoration {
        private final int[] attrs = new int[]{android.R.attr.listDivider};
        private int dividerHeight;
        private int orientation;
        private Drawable divider;
        private Paint paint;

        /**
         * Defaults to a 10px vertical gap and reads the theme's listDivider drawable. No paint is
         * created here, so only the drawable is drawn.
         */
        private DividerDecoration(Context context) {
            super();
            dividerHeight = 10;
            orientation = RecyclerView.VERTICAL;
            TypedArray a = context.obtainStyledAttributes(attrs);
            divider = a.getDrawable(0);
            a.recycle();
        }

        /**
         * Replaces the default height and adds a fill paint in the given colour, which is drawn
         * after the drawable.
         */
        public DividerDecoration(Context context, int dividerHeight, int color) {
            this(context);
            this.dividerHeight = dividerHeight;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every row, the last one included, gets a bottom offset equal to dividerHeight, and
            // onDraw paints into that space.
            outRect.set(0, 0, 0, dividerHeight);
        }

        @Override
        public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Both constructors set orientation to VERTICAL, so the strips are laid out below the
            // rows.
            if (orientation == RecyclerView.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        // Draws a strip to the right of each child
        private void drawHorizontal(Canvas c, RecyclerView parent) {
            int top = parent.getPaddingTop();
            int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip starts past the child's right margin and is dividerHeight wide,
                // spanning the parent's height inside its padding.
                int left = child.getRight() + layoutParams.rightMargin;
                int right = left + dividerHeight;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }

        // Draws a strip below each child
        private void drawVertical(Canvas c, RecyclerView parent) {
            int left = parent.getPaddingLeft();
            int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip starts past the child's bottom margin. For example, with a child
                // bottom of 300, a margin of 0 and dividerHeight 27, it covers y 300 to 327 across
                // the padded width, which is the gap reserved in getItemOffsets.
                int top = child.getBottom() + layoutParams.bottomMargin;
                int bottom = top + dividerHeight;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }

}
