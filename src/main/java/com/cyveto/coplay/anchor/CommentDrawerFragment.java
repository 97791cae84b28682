/*
 * Bottom drawer listing one skill's comments for an anchor, created by AnchorDetailActivity
 * through newInstance. Arguments are unpacked in onCreate; onCreateView builds the view once,
 * hands the skill and anchor id to a SkillDetailPresenter and starts the first page load. The
 * presenter returns rows through showData, which posts message 2 so handlerCallback fills the
 * adapter, and the two refresh callbacks call refreshPage and loadPage. The close button reports
 * back to the host through ResultCallback, and the order button starts an order or sends a
 * logged-out user to login.
 */
package com.cyveto.coplay.anchor;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.common.ListAdapter;
import com.cyveto.coplay.common.ListContract;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.holder.HolderItem;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;

import java.util.List;

/**
 * 评论列表弹框
 */
public class CommentDrawerFragment extends BaseFragment implements View.OnClickListener, ListContract<HolderItem>, IHandlerMessage, com.scwang.smartrefresh.layout.c.c, com.scwang.smartrefresh.layout.c.a {

    /**
     * Kept across view recreation, so setup and the first load run only once per fragment
     * instance.
     */
    private View rootView;
    private ImageView closeButton;
    private TextView orderButton;
    private RecyclerView recyclerView;
    private ListAdapter adapter;
    private WeakHandler<CommentDrawerFragment> handler;
    /**
     * Created with the skill and anchor id in onCreateView, and attached to this fragment before
     * its first loadPage.
     */
    private SkillDetailPresenter presenter;
    private SkillPriceItem skill;
    private long anchorId;
    private String anchorName;
    private String anchorAvatar;
    /**
     * Set only when the host implements ResultCallback; the close button calls it.
     */
    private ResultCallback listener;
    private SmartRefreshLayout refreshLayout;

    /**
     * Arguments go in a Bundle, the skill as Gson JSON, so a fragment the system recreates has them
     * too.
     */
    public static CommentDrawerFragment newInstance(SkillPriceItem item, long anchorId, String anchorName, String anchorAvatar) {
        CommentDrawerFragment fragment = new CommentDrawerFragment();
        Bundle args = new Bundle();
        args.putString("skill", new Gson().toJson(item));
        args.putLong("anchorId", anchorId);
        args.putString("anchorName", anchorName);
        args.putString("anchorAvatar", anchorAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The skill is rebuilt from the JSON string that newInstance stored, so it is a fresh
        // object, not the caller's.
        skill = new Gson().fromJson(getArguments().getString("skill"), SkillPriceItem.class);
        anchorId = getArguments().getLong("anchorId");
        anchorName = getArguments().getString("anchorName");
        anchorAvatar = getArguments().getString("anchorAvatar");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        }
    }

    @Override
    @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls, such as returning from the back stack, reuse the existing view and do not
        // reload.
        if(rootView == null) {
            handler = new WeakHandler<>(this);
            rootView = inflater.inflate(R.layout.fragment_comment_drawer, container, false);
            initErrorView(rootView);
            orderButton = rootView.findViewById(R.id.tv_order);
            recyclerView = rootView.findViewById(R.id.rv_list);
            closeButton = rootView.findViewById(R.id.iv_close);
            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            // The casts choose which registration overload runs, since the fragment implements
            // both listener interfaces.
            refreshLayout.a((com.scwang.smartrefresh.layout.c.c) this);
            refreshLayout.a((com.scwang.smartrefresh.layout.c.a) this);
            closeButton.setOnClickListener(this);
            orderButton.setOnClickListener(this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new ListAdapter();
            recyclerView.setAdapter(adapter);
            presenter = new SkillDetailPresenter(skill, anchorId);
            presenter.attachView(this);
            // attachView comes first so the presenter's results have a view to report to.
            presenter.loadPage();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close : {
                // The host removes this fragment in its own transaction.
                listener.onResult(this);
                break;
            }
            case R.id.tv_order : {
                // Unlike the activity, a logged-out tap only opens login; the order is not resumed
                // after login succeeds.
                if(LoginHelper.isLoggedIn()) {
                    PayParamsItem paramsItem = new PayParamsItem();
                    paramsItem.setAnchorId(anchorId);
                    paramsItem.setName(anchorName);
                    paramsItem.setImageUrl(anchorAvatar);
                    PlaceOrderActivity.start(getContext(), paramsItem);
                } else {
                    LoginActivity.start(getContext());
                }
                StatisticsAgent.onEvent(getContext(), "order_personal_click");
                break;
            }
        }
    }

    @Override public void handlerCallback(Message msg) {
        switch (msg.what) {
            // 2: 列表数据返回
            case 2 : {
                refreshLayout.j();
                refreshLayout.i();
                // obj is the list showData posted; a null or empty list shows the second empty
                // view instead.
                List<HolderItem> items = (List<HolderItem>) msg.obj;
                if(items != null && items.size() > 0) {
                    clearStatusViews();
                    adapter.setItems(items);
                } else {
                    showEmpty2();
                }
            }
            break;
        }
    }

    @Override
    public final void showEmpty() {
        // The presenter's empty signal shows the loading2 view here; the empty view itself comes
        // from an empty list in message 2.
        showLoading2();
    }

    @Override public final void showData(List<HolderItem> list) {
        // Posting through the handler instead of setting the adapter here keeps every adapter
        // update in handlerCallback.
        Message msg = handler.obtainMessage(2);
        msg.obj = list;
        msg.sendToTarget();
    }

    @Override public final void a(h refreshLayout) {
        // Called through one refresh interface to reload from the start.
        presenter.refreshPage();
    }

    @Override public final void b(h refreshLayout) {
        // Called through the other interface to fetch the next page.
        presenter.loadPage();
    }
}
