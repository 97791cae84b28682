/*
 * Shows one tab's list of taker orders, chosen by a status of 1, 2 or 3 passed to newInstance, and
 * carries out accept, refund and complete actions on them. Loads go through TakerOrderRequest with
 * a status string and, when paging, the key of the last loaded order. Order actions arrive as
 * TabItem events on EventBus and are filtered by status. Every request result comes back through
 * an OrderActionListener method that posts a numbered Message to a WeakHandler, and
 * handlerCallback then updates the orders list, the adapter and the empty or error view. The
 * orders list and the loadingMore flag are shared: loadingMore decides which key is sent and
 * whether a result appends or replaces.
 */
package com.cyveto.coplay.taker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.taker.adapter.TakerOrderAdapter;
import com.cyveto.coplay.taker.bean.TakeOrderItem;
import com.cyveto.coplay.taker.model.TabItem;
import com.cyveto.coplay.taker.request.OrderActionListener;
import com.cyveto.coplay.taker.request.OrderLoadingListener;
import com.cyveto.coplay.taker.request.TakerOrderRequest;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.holder.HolderItem;
import com.cyveto.sports.common.util.ToastUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.a;
import com.scwang.smartrefresh.layout.c.c;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TakerOrderStatusFragment extends BaseFragment
    implements View.OnClickListener ,
    OrderActionListener ,
    IHandlerMessage ,
    a,
    c {
  /**
   * Read from the "taker_states" argument in onCreateView and stays 0 when there are no arguments;
   * a value outside 1 to 3 gives empty status, page and empty-view strings.
   */
  private int orderStatus;
  private TakerOrderRequest orderPresenter;

  private RecyclerView orderListView;
  private LinearLayoutManager layoutManager;
  private TakerOrderAdapter orderAdapter;
  private SmartRefreshLayout refreshLayout;
  private Handler handler;
  private View rootView;
  private RelativeLayout errorView;
  private ImageView errorImage;
  private TextView errorMessage;
  /**
   * The orders currently shown, in load order; paging appends to it, a fresh load or an empty
   * fresh result clears it, and removeOrder takes single entries out.
   */
  List<OrderItem>
      orders = new ArrayList<>();
  /**
   * True after a(h) starts a request and false after b(h); it is read both when building the
   * request key and again when that request's result is handled.
   */
  boolean loadingMore = false;
  /**
   * Set only by newInstance and not stored in the Bundle, so it can be null; every use checks for
   * null first.
   */
  private OrderLoadingListener statusListener;

  /**
   * Statuses 1, 2 and 3 each get their own page-tag string; any other status is still stored in
   * the arguments, but no page tag is set.
   */
  public static TakerOrderStatusFragment newInstance(Context context , int status ,
                                                     OrderLoadingListener listener){
    TakerOrderStatusFragment takerOrderStatusFragment = new TakerOrderStatusFragment();
    Bundle args = new Bundle();
    args.putInt("taker_states" ,status);
    if (status == 1){
      takerOrderStatusFragment.setPageTag(context.getString(R.string.taker_wait));
    }
    else if(status == 2 ){
      takerOrderStatusFragment.setPageTag(context.getString(R.string.taker_ongoing));
    }
    else if (status == 3 ){
      takerOrderStatusFragment.setPageTag(context.getString(R.string.taker_completed));
    }
    takerOrderStatusFragment.statusListener = listener;
    takerOrderStatusFragment.setArguments(args);
    return takerOrderStatusFragment;
  }
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater , ViewGroup container ,
                           Bundle savedInstanceState) {
    // The view and everything hung off it are built only on the first call, and later calls return
    // the same rootView, so the EventBus registration here happens once per fragment and is
    // matched by the unregister in onDestroy.
    if (rootView  == null){
      rootView  = inflater.inflate(R.layout.fragment_taker_order_states , container , false);
      initErrorView(rootView.findViewById(R.id.root_view));
      handler = new WeakHandler<>(this);
      errorView = (RelativeLayout) rootView.findViewById(R.id.errorView);
      errorImage = (ImageView) errorView.findViewById(R.id.iv_error);
      errorMessage = (TextView) errorView.findViewById(R.id.tv_error_msg);

      orderListView = (RecyclerView) rootView.findViewById(R.id.taker_order_list);
      layoutManager = new LinearLayoutManager(getActivity());
      orderListView.setLayoutManager(layoutManager);
      refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.taker_order_refresh_layout);
      refreshLayout.a((c) this);
      refreshLayout.a((a) this);
      EventBus.getDefault().register(this);
      orderPresenter = new TakerOrderRequest(getActivity() , this);
      // orderStatus must be read before the adapter is built, because the adapter takes it as its
      // constructor argument.
      if (getArguments() != null){
        orderStatus = getArguments().getInt("taker_states");
      }
      orderAdapter = new TakerOrderAdapter(orderStatus);
      orderListView.setAdapter(orderAdapter);
    }
    return rootView;
  }

  @Override public final void onVisible() {
    super.onVisible();
    // Statuses 1 to 3 map to "1" to "3" for the okamipage event; any other status sends an empty
    // parameter.
    String pageParam = "";
    if (orderStatus == 1) {
      pageParam = "1";
    } else if (orderStatus == 2) {
      pageParam = "2";
    } else if (orderStatus == 3) {
      pageParam = "3";
    }
    StatisticsAgent.onEventWithParam(getActivity() , "okamipage" , pageParam);
    // The null check covers onVisible arriving before onCreateView has built the views; once they
    // exist, the list is scrolled to the top before refreshLayout.m() is called.
    if (refreshLayout != null && orderListView != null){
      orderListView.scrollToPosition(0);
      refreshLayout.m();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }


  @Subscribe
  public void onEventMainThread(TabItem eventItem){
    // TabItem.count is matched against this fragment's status so that only the fragment for that
    // status acts. Type 1 accepts, 2 refunds and 3 confirms the order whose id is title turned
    // into a string. The loading indicator is shown first and hidden again in the matching success
    // or failure callback.
    if (eventItem.count == orderStatus){
      if (statusListener != null){
        statusListener.showLoading();
      }
      if (eventItem.type == 1){
        // 接单
        orderPresenter.acceptOrder(String.valueOf(eventItem.title));
      }
      else if (eventItem.type == 2){
        // 退单
        orderPresenter.refundOrder(String.valueOf(eventItem.title));
      }
      else if(eventItem.type == 3 ){
        // 完成订单
        orderPresenter.confirmOrder(String.valueOf(eventItem.title));
      }
    }
  }

  /**
   * Sets loadingMore before the key is built, so the request carries the last loaded order's key
   * and its result is appended.
   */
  @Override public final void a(h layout) {
    loadingMore = true;
    orderPresenter.loadBill(getStatusParam() ,getLastOrderKey());
  }

  private String getStatusParam() {
    String statusParam = "";
    if (orderStatus == 1){
      //等待接单
      statusParam = "waiting";
    }
    else if (orderStatus == 2){
      //进行中
      statusParam = "processing";
    }
    else if (orderStatus == 3){
      //已完成
      statusParam = "finished";
    }
    return statusParam;
  }

  /**
   * 获取上次加载的orderkey
   */
  private String getLastOrderKey(){
    // With orders holding keys k1, k2, k3 and loadingMore true this returns "k3"; with loadingMore
    // false or no orders it stays empty, and an empty key is what a fresh load sends.
    String key = "";
    if (loadingMore && orders.size() > 0){
      //如果正在加载更多
      key = orders.get(orders.size()-1).getKey();
    }
    return key;
  }
  /**
   * Clearing loadingMore first makes getLastOrderKey return an empty key and makes the result
   * replace the whole list.
   */
  @Override public final void b(h layout) {
    loadingMore = false;
    orderPresenter.loadBill(getStatusParam() ,getLastOrderKey());
  }

  @Override public void handlerCallback(Message msg) {
    // Codes pair with the listener methods below: 3, 5 and 7 carry the order id of a successful
    // accept, refund or confirm; 8, 9 and 10 carry the NetError of a failed one; 1 carries a
    // TakeOrderItem and 2 a NetError from loadBill.
    switch (msg.what){
      case 8 :
        showMessageWithError(getString(R.string.taker_order_failed),msg);
        break;
      case 3 :
        ToastUtil.showToast(getActivity() , getString(R.string.taker_order_succ));
        removeOrder(msg);
        break;
      case 9 :
        showMessageWithError(getString(R.string.cancel_failed),msg);
        break;
      case 5 :
        ToastUtil.showToast(getActivity() , getString(R.string.cancel_succ));
        removeOrder(msg);
        break;
      case 10 :
        showMessageWithError(getString(R.string.taker_order_complete_failed),msg);
        break;
      case 7 :
        ToastUtil.showToast(getActivity() , getString(R.string.taker_order_complete));
        removeOrder(msg);
        break;

      case 1:

        Object obj = msg.obj;
        refreshLayout.j();
        refreshLayout.b(100);
        clearStatusViews();
        // A null result on a fresh load clears the list and shows the empty view; during a
        // load-more it leaves the shown orders as they are.
        if (obj == null) {
          if (!loadingMore){
            refreshLayout.b(true);
            refreshLayout.a(false);
            updateOrders(null);
            showEmptyView();
          }
          break;
        }
        // The cast throws ClassCastException if getOrders returns a List that is not an ArrayList.
        ArrayList<OrderItem>
            items = (ArrayList<OrderItem>) ((TakeOrderItem) obj).getOrders();
        if (items == null || items.size() == 0) {
          if (!loadingMore){
            refreshLayout.b(true);
            refreshLayout.a(false);
            updateOrders(null);
            showEmptyView();
          }
        } else {
          // A non-empty page hides any empty or error view; its items are then appended when
          // paging or replace the list on a fresh load.
          errorView.setVisibility(View.GONE);
          refreshLayout.b(true);
          refreshLayout.a(true);
          updateOrders(items);
        }
        break;
      case 2:
        refreshLayout.j();
        refreshLayout.b(100);
        refreshLayout.b(true);
        refreshLayout.a(false);

        clearStatusViews();
        // This branch is taken when the message carries a NetError, when paging, or when orders
        // are already shown. Only a fresh load with no NetError and no orders falls through to the
        // network-error view at the end.
        if ((msg != null
            && msg.obj != null
            && msg.obj instanceof NetError)
            || loadingMore
            || (orders != null && orders.size() != 0)) {
          // Inside the branch, a null error reaches the network-error view only on a fresh load
          // with an empty list.
          final NetError error = (NetError) msg.obj;
          if (error == null
              && !loadingMore
              && (orders == null || orders.size() == 0)) {
            showNetworkError();
            break;
          }
          // 如果是加载更多的话，或者在reload列表失败的时候，但是list中存在以前加载好的数据，就不展示网络错误的view，但是还是进行错误提示
          final int errorCode = error.getErrorCode() ;
          // The check is made again after 300 ms against the state at that moment, so a load-more
          // in progress or orders shown by then leave the view alone; otherwise error code 3 shows
          // the empty view and any other code the network-error view.
          refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (loadingMore || (orders == null || orders.size() > 0)){
                return;
              }
              if (errorCode == 3){
                // 没有数据
                showEmptyView();
              }
              else {
                showNetworkError();
              }
            }
          } ,300);

          // Runs at once, before the delayed check, so the error is reported even when the list
          // keeps its old orders.
          NetErrorHandler.handleError(getActivity(), error);
          break;
        }
        showNetworkError();
        break;

    }
  }

  /**
   * The toast is always shown; NetErrorHandler is called only when the message carries a NetError.
   */
  private void showMessageWithError(String message ,Message msg) {
    ToastUtil.showToast(getActivity() , message);
    if (msg == null ||
        msg.obj == null ||
        !(msg.obj instanceof  NetError)){
      return;
    }
    NetError error = (NetError) msg.obj;
    NetErrorHandler.handleError(getActivity() , error);
  }

  private void updateOrders(ArrayList<OrderItem> items){
    //如果不是加载更多的清理
    if (!loadingMore){
      orders.clear();
    }
    if (items != null){
      orders.addAll(items);
    }

    // The adapter always gets a full list rebuilt from orders, not just the new items, so paging
    // wraps every earlier order again as well.
    List<HolderItem> list = new ArrayList();
    for (OrderItem info : orders) {
      HolderItem holderItem = new HolderItem(R.layout.item_taker_order);
      holderItem.setData(info);
      list.add(holderItem);
    }
    orderAdapter.setItems(list);
  }
  /**
   * Does not call clearStatusViews itself; in handlerCallback it is called only after
   * clearStatusViews has run.
   */
  final void showEmptyView(){
    String errorMes = "";
    if (orderStatus == 1) {
      errorMes = getString(R.string.no_start_order_tips);
    } else if (orderStatus == 2) {
      errorMes = getString(R.string.no_ongoing_order_tips);
    } else if (orderStatus == 3) {
      errorMes = getString(R.string.no_completed_order_tips);
    }
    errorView.setVisibility(View.VISIBLE);
    errorImage.setImageResource(R.drawable.error_empty);
    errorMessage.setText(errorMes);
  }

  /**
   * Unlike showEmptyView, it calls clearStatusViews itself, so it can be called without clearing
   * first.
   */
  final void showNetworkError(){
    clearStatusViews();
    errorView.setVisibility(View.VISIBLE);
    errorImage.setImageResource(R.drawable.error_no_net);
    errorMessage.setText(R.string.data_extremely);
  }

  @Override public void onClick(View v) {

  }


  /**
   * Each action callback hides the loading indicator at once and leaves the list change to
   * handlerCallback by posting the order id or error under its own code.
   */
  @Override public final void onAccepted(String orderId) {
    if (statusListener != null){
      statusListener.hideLoading();
    }
    Message msg = Message.obtain();
    msg.what = 3;
    msg.obj = orderId;
    handler.sendMessage(msg);
  }

  private void removeOrder(Message msg){
    if (msg == null
        || msg.obj == null
        || !(msg.obj instanceof  String)){
      return;
    }
    String orderId = (String) msg.obj;
    int id = -1;
    // There is no break, so with duplicate ids the last match wins: for ids A, B, A, removing A
    // drops index 2 only. An id that is not in the list leaves everything unchanged.
    for (int index=0 ; index<orders.size() ; index++){
      if (orderId.equals(orders.get(index).getOrderId())){
        id = index;
      }
    }
    if (id < 0) {
      return;
    }
    orders.remove(id);
    List<HolderItem> list = new ArrayList();
    for (OrderItem info : orders) {
      HolderItem holderItem = new HolderItem(R.layout.item_taker_order);
      holderItem.setData(info);
      list.add(holderItem);
    }
    orderAdapter.setItems(list);

    // Removing the last order sets refreshLayout up as an empty fresh load does and shows the
    // empty view.
    if (orders.size() == 0){
      refreshLayout.b(true);
      refreshLayout.a(false);
      showEmptyView();
    }
  }

  @Override public final void onAcceptFailed(NetError error) {
    if (statusListener != null){
      statusListener.hideLoading();
    }
    Message msg = Message.obtain();
    msg.what = 8;
    msg.obj = error;
    handler.sendMessage(msg);
  }

  @Override public final void onRefunded(String orderId) {
    if (statusListener != null){
      statusListener.hideLoading();
    }
    Message msg = Message.obtain();
    msg.what = 5;
    msg.obj = orderId;
    handler.sendMessage(msg);
  }

  @Override public final void onRefundFailed(NetError error) {
    if (statusListener != null){
      statusListener.hideLoading();
    }
    Message msg = Message.obtain();
    msg.what = 9;
    msg.obj = error;
    handler.sendMessage(msg);
  }

  @Override public final void onConfirmed(String orderId) {
    if (statusListener != null){
      statusListener.hideLoading();
    }
    Message msg = Message.obtain();
    msg.what = 7;
    msg.obj = orderId;
    handler.sendMessage(msg);
  }

  @Override public final void onConfirmFailed(NetError error) {
    if (statusListener != null){
      statusListener.hideLoading();
    }
    Message msg = Message.obtain();
    msg.what = 10;
    msg.obj = error;
    handler.sendMessage(msg);
  }

  /**
   * Bill results do not touch statusListener; only the order actions show and hide it.
   */
  @Override public final void onBillLoaded(TakeOrderItem item) {
    Message msg = Message.obtain();
    msg.what = 1;
    msg.obj = item;
    handler.sendMessage(msg);
  }

  @Override public final void onBillFailed(NetError error) {
    Message msg = Message.obtain();
    msg.what = 2;
    msg.obj = error;
    handler.sendMessage(msg);
  }
}
