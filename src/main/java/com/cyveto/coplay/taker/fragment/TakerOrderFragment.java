/*
 * Drives the anchor's order screen: a header with avatar, name, completed orders and income, three
 * order-status pages in a tabbed ViewPager, and a push-visitor badge and panel. Results from
 * TakerStatusRequest, PropertyFetcher and the pages' loading callbacks are wrapped in Messages and
 * sent to a WeakHandler, and handlerCallback applies them to the views. Polling starts when the
 * stored "take_order_status" is "receiving" or a TabItem of type 5 arrives, and it repeats through
 * self-rescheduling 10001 messages until a type 4 TabItem removes them. onDetach unregisters from
 * EventBus and nulls the handler, so every callback's null check then drops late results.
 */
package com.cyveto.coplay.taker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.pay.property.PropertyCallback;
import com.cyveto.coplay.pay.property.PropertyFetcher;
import com.cyveto.coplay.taker.MyInComeActivity;
import com.cyveto.coplay.taker.adapter.TakerPagerAdapter;
import com.cyveto.coplay.taker.model.TabItem;
import com.cyveto.coplay.taker.bean.AnchorPropertyItem;
import com.cyveto.coplay.taker.bean.TakerPushItem;
import com.cyveto.coplay.taker.request.OrderLoadingListener;
import com.cyveto.coplay.taker.request.TakerStatusListener;
import com.cyveto.coplay.taker.request.TakerStatusRequest;
import com.cyveto.coplay.taker.prefs.PrefsStore;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.dorvilin.statistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主播提示订单界面
 */
public class TakerOrderFragment extends BaseFragment implements View.OnClickListener, PropertyCallback, OrderLoadingListener, TakerStatusListener, IHandlerMessage {

    /**
     * Kept across onCreateView calls; only the first call inflates the layout and registers with
     * EventBus.
     */
    private View rootView;
    //返回主界面按钮
    private LinearLayout titleBack;
    //标题主播头像
    private ImageView anchorHeadImg;
    //主播昵称
    private TextView anchorNameTv;
    //主播完成总订单数
    private TextView totalOrderNumTv;
    //主播工资数目
    private TextView totalIncomeTv;
    //订单状态Tab表
    private TabLayout tabLayout;
    //订单状态容器
    private ViewPager viewPager;
    //推送人数展示布局
    LinearLayout pushPeopleLayout;
    //推送人数展示
    private TextView pushPeopleTv;
    //推送人数头像容器
    private LinearLayout pushPeopleContainer;
    //提醒小红点
    TextView pushPeopleNumTv;
    //推送人数展示关闭按钮
    private RelativeLayout arrowLayout;
    //主播收益布局
    private LinearLayout totalIncomeLayout;
    //订单状态Fragment
    List<BaseFragment> statusFragments = new ArrayList<>();
    private TakerPagerAdapter pagerAdapter;
    //网络请求
    private TakerStatusRequest orderPresenter;
    //主播详细收益
    private PropertyFetcher payPresenter;
    //UI更新
    private Handler handler;

    /**
     * Last income data received through message 10005; it stays null until the fetch returns and
     * is handed to MyInComeActivity as is.
     */
    private AnchorPropertyItem anchorProperty;

    public static TakerOrderFragment newInstance() {
        TakerOrderFragment fragment = new TakerOrderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus registration sits inside this branch so it happens once per instance, matching
        // the single unregister in onDetach.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_take_order, container, false);
            EventBus.getDefault().register(this);
        }
        DisplayUtil.setStatusBarPadding(rootView);
        // 错误页
        initErrorView(rootView);
        //Handler
        handler = new WeakHandler<>(this);
        //返回按钮
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        //主播头像
        anchorHeadImg = (ImageView) rootView.findViewById(R.id.title_anchor_head_img);
        //主播昵称
        anchorNameTv = (TextView) rootView.findViewById(R.id.anchor_name_tv);
        //已完成订单数目
        totalOrderNumTv = (TextView) rootView.findViewById(R.id.anchor_total_order_num_tv);
        //预计收益
        totalIncomeTv = (TextView) rootView.findViewById(R.id.anchor_total_income_tv);
        //订单状态Table表
        tabLayout = (TabLayout) rootView.findViewById(R.id.anchor_tab_layout);
        //订单容器
        viewPager = (ViewPager) rootView.findViewById(R.id.anchor_vp);
        //推送展开显示布局
        pushPeopleLayout = (LinearLayout) rootView.findViewById(R.id.taker_push_show_layout);
        //推送观众人数
        pushPeopleTv = (TextView) rootView.findViewById(R.id.taker_push_people_tv);
        //推送观众头像容器
        pushPeopleContainer = (LinearLayout) rootView.findViewById(R.id.taker_push_people_container);
        //推送观众人数小红点
        pushPeopleNumTv = (TextView) rootView.findViewById(R.id.push_people_num_tv);
        //推送详情关闭
        arrowLayout = (RelativeLayout) rootView.findViewById(R.id.arrow_layout);
        //点击查看详细收益
        totalIncomeLayout = (LinearLayout) rootView.findViewById(R.id.anchor_total_income_layout);
        //返回上一层菜单
        titleBack.setOnClickListener(this);
        //展开推送信息提示框
        pushPeopleNumTv.setOnClickListener(this);
        //关闭显示小红点
        pushPeopleNumTv.setVisibility(View.GONE);
        // Badge and panel both start hidden; addFlag only reveals the badge while both are hidden,
        // so the badge never appears over an open panel.
        pushPeopleLayout.setVisibility(View.GONE);
        //关闭推送信息提示框
        arrowLayout.setOnClickListener(this);
        //点击查看详细收益
        totalIncomeLayout.setOnClickListener(this);
        //各状态订单页
        statusFragments.add(TakerOrderStatusFragment.newInstance(getActivity(), 1, this));
        // Pages are added in tab order with types 1, 2 and 3, each given this fragment as a
        // callback; list index must equal pager position because onPageSelected looks pages up by
        // position.
        statusFragments.add(TakerOrderStatusFragment.newInstance(getActivity(), 2, this));
        statusFragments.add(TakerOrderStatusFragment.newInstance(getActivity(), 3, this));
        // The pages are nested in this fragment, so they are managed by the child fragment
        // manager.
        FragmentManager fragmentManager = getChildFragmentManager();
        pagerAdapter = new TakerPagerAdapter(fragmentManager, statusFragments);
        //初始化TabLayout
        viewPager.setAdapter(pagerAdapter);
        // Tabs are built from the adapter's pages, so the adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager);
        //接单Presenter
        orderPresenter = new TakerStatusRequest(getActivity(), this);
        //支付presenter
        payPresenter = new PropertyFetcher(getActivity(), this);
        // Income loads at once; the result comes back through onPropertyLoaded as message 10005.
        payPresenter.fetch();
        //头像
        if (null != getActivity() && !getActivity().isFinishing()) {
            // Skipped when there is no host activity or it is finishing.
            ImageLoader.displayCroppedImage(anchorHeadImg, LoginHelper.getLoginValue("user_avatar"), R.drawable.shape_round_rect_bg);
        }
        //昵称
        anchorNameTv.setText(LoginHelper.getLoginValue("user_name"));
        //抢单数
        pushPeopleTv.setText(getString(R.string.push_order_to_num_people, "0", "0"));
        //开启接单逻辑
        if ("receiving".equals(PrefsStore.getInstance().getString("take_order_status", "terminated"))) {
            // Needs the handler created above; a missing key defaults to "terminated", so polling
            // starts only for an explicit "receiving", with the first tick after 1 s.
            addFlag(1000);
        }
        //更新对应接单界面
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Notifies the newly selected page by its index in statusFragments.
            @Override
            public void onPageSelected(int position) {
                //弹出不同展示界面
                statusFragments.get(position).onVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // onPageSelected does not fire for the initial page, so page 0 is notified separately
        // after a 300 ms delay.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusFragments.get(0).onVisible();
            }
        }, 300);

        return rootView;
    }

    //循环触发网络请求
    private void addFlag(int timeout) {
        // Queues one poll tick after timeout ms; handlerCallback calls addFlag(10000) on each
        // tick, so ticks repeat every 10 s until message 10001 is removed.
        Message message = Message.obtain();
        message.what = 10001;
        handler.sendMessageDelayed(message, timeout);
        // The badge is shown only if the panel is also closed, so a poll does not put the badge
        // back while the panel is open.
        if (pushPeopleNumTv.getVisibility() == View.GONE && pushPeopleLayout.getVisibility() == View.GONE) {
            pushPeopleNumTv.setVisibility(View.VISIBLE);
        }
    }

    //设置推送信息
    private void showPushVisitors(TakerPushItem takerPushItem) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // Badge caps at "99+": a visit count of 150 shows "99+", while 42 shows "42".
        if (takerPushItem.getVisit() > 99) {
            pushPeopleNumTv.setText("99+");
        } else {
            pushPeopleNumTv.setText(String.valueOf(takerPushItem.getVisit()));
        }
        // The summary text uses the uncapped visit count together with the pending order count.
        pushPeopleTv.setText(getString(R.string.push_order_to_num_people, String.valueOf(takerPushItem.getVisit()), String.valueOf(takerPushItem.getOrder_pending())));
        // Cleared before each refill, so repeated polls replace the avatars rather than add to
        // them.
        pushPeopleContainer.removeAllViews();
        // A null or empty visitor list leaves the container empty, which is how the type 4 reset
        // clears it.
        if (null != takerPushItem.getVisitors() && takerPushItem.getVisitors().size() > 0) {
            //获取到的人数列表
            ArrayList<TakerPushItem.Visitor> visitors = (ArrayList<TakerPushItem.Visitor>) takerPushItem.getVisitors();
            // At most eight avatars: with 12 visitors only indexes 0 to 7 are copied and shown.
            if (takerPushItem.getVisitors().size() > 8) {//最大只取八个
                visitors = new ArrayList<>(visitors.subList(0, 8));
            }
            for (int index = 0; index < visitors.size(); index++) {
                // Inflated without a parent, so the row gets the container's default layout params
                // when added.
                View view = mInflater.inflate(R.layout.taker_push_people_layout, null);
                ImageView headIv = (ImageView) view.findViewById(R.id.order_head_iv);
                pushPeopleContainer.addView(view);
                ImageLoader.displayCircleImage(headIv, visitors.get(index).getAvatar(), R.color._242635);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                StatisticsAgent.onEvent(getActivity(), "closeokamipage_click");
                getActivity().finish();
                break;
            // Swaps the badge for the panel and scales the panel's width from 0 to full over 500
            // ms, pivoting on its right edge (x 1.0) and top (y 0.0).
            case R.id.push_people_num_tv:
                pushPeopleNumTv.setVisibility(View.GONE);
                pushPeopleLayout.setVisibility(View.VISIBLE);
                ScaleAnimation showAnimation = new ScaleAnimation(
                        0f, 1f, 1f, 1f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                showAnimation.setDuration(500);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                pushPeopleLayout.startAnimation(showAnimation);
                break;
            // Shrinks the panel's width to zero toward its right edge; visibility changes only in
            // onAnimationEnd, so the panel stays on screen until the animation finishes and the
            // badge then returns.
            case R.id.arrow_layout:
                ScaleAnimation hideAnimation = new ScaleAnimation(
                        1f, 0f, 1f, 1f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                hideAnimation.setDuration(500);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pushPeopleLayout.setVisibility(View.GONE);
                        pushPeopleNumTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                pushPeopleLayout.startAnimation(hideAnimation);
                break;
            case R.id.anchor_total_income_layout:
                StatisticsAgent.onEvent(getActivity(), "income_click");
                // anchorProperty is still null here if the income fetch has not returned yet.
                MyInComeActivity.start(getActivity(), anchorProperty);
                break;
        }
    }

    @Override
    public void handlerCallback(Message msg) {
        // Message codes: 10001 poll tick, 10003 push status, 10005 income, 10006 and 10007 show
        // and hide loading.
        switch (msg.what) {
            case 10001:
                //抢单轮询
                addFlag(10000);
                // The next tick is queued before the fetch, so polling continues whether or not
                // this fetch succeeds.
                orderPresenter.fetchStatus();
                break;
            case 10003:
                //推送状态回调
                if (null != msg.obj) {
                    showPushVisitors((TakerPushItem) msg.obj);
                }
                break;
            case 10005:
                //主播详细收益回调
                if (null != msg.obj) {
                    // The item is stored before checking its totals, so the income screen still
                    // receives it even when the header text is left unchanged.
                    anchorProperty = (AnchorPropertyItem) msg.obj;
                    if (anchorProperty == null || anchorProperty.getTotal() == null) {
                        return;
                    }
                    // An income string that cannot be parsed leaves 0; "12345" becomes 12345.0 and
                    // is formatted as 123.45 after the division by 100.
                    double temp = 0;
                    try {
                        temp = Double.valueOf(anchorProperty.getTotal().getIncome());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    totalIncomeTv.setText(getString(R.string.balance_show, temp / 100) + "元");
                    totalOrderNumTv.setText(anchorProperty.getTotal().getOrder() + "单");
                }
                break;
            case 10006:
                showLoadingView();
                break;
            case 10007:
                hideLoadingView();
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(TabItem tabItem) {
        // Type 4 stops polling and type 5 restarts it after 1 s. Only the poll tick and push
        // messages are dropped; a queued income or loading message still arrives.
        if (tabItem.type == 4) {
            //停止抢单网络请求循环
            handler.removeMessages(10001);
            handler.removeMessages(10003);
            if (pushPeopleNumTv.getVisibility() == View.VISIBLE) {
                pushPeopleNumTv.setVisibility(View.GONE);
            }
            if (pushPeopleLayout.getVisibility() == View.VISIBLE) {
                pushPeopleLayout.setVisibility(View.GONE);
            }
            //初始化推送信息
            TakerPushItem pushItem = new TakerPushItem();
            // Zero visits and null visitors set the badge to "0" and empty the avatar row after
            // polling stops.
            pushItem.setVisit(0);
            pushItem.setVisitors(null);
            showPushVisitors(pushItem);
        } else if (tabItem.type == 5) {
            //开始抢单
            addFlag(1000);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // Drops every pending message, including the poll chain, before the handler is nulled.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    //主播状态回调
    @Override
    public void onStatusLoaded(TakerPushItem data) {
        // Results can arrive after onDetach has nulled the handler; they are then discarded.
        if (null == handler) {
            return;
        }
        Message message = Message.obtain();
        message.what = 10003;
        message.obj = data;
        handler.sendMessage(message);
    }

    @Override
    public void onStatusFailed(final NetError error) {
        handleNetError(error);
    }

    //网络错误回调
    private void handleNetError(final NetError error) {
        // A null error is ignored, as is any error once the handler is gone.
        if (null == handler || null == error) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only error code 10004 is acted on; if autoLogin returns anything other than
                // 10000, the user is logged out and sent to the login screen.
                if (error.getErrorCode() == 10004) {
                    if (LoginHelper.autoLogin() != 10000) {
                        LoginHelper.logout();
                        LoginActivity.start(getActivity());
                    }
                }
            }
        });
    }

    //主播收益回调
    @Override
    public void onPropertyLoaded(AnchorPropertyItem property) {
        if (null == handler) {
            return;
        }
        Message message = Message.obtain();
        message.what = 10005;
        message.obj = property;
        handler.sendMessage(message);
    }

    @Override
    public void onPropertyError(NetError error) {
        handleNetError(error);
    }

    @Override
    public void showLoading() {
        // Loading changes go through messages 10006 and 10007, so they run on the handler's thread
        // in order with the other updates.
        if (null == handler) {
            return;
        }
        Message message = Message.obtain();
        message.what = 10006;
        handler.sendMessage(message);
    }

    @Override
    public void hideLoading() {
        if (null == handler) {
            return;
        }
        Message message = Message.obtain();
        message.what = 10007;
        handler.sendMessage(message);
    }

}
