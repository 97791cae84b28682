/*
 * Shows every channel on a four-column grid, split into titled groups. onCreate shows the loading
 * view and requests the channels URL. The callback then builds the flat items list: a full-width
 * title row per group, followed by that group's channels. Both success and failure post
 * MSG_LOAD_COMPLETE through the WeakHandler, and handlerCallback chooses between the error view
 * and the grid. That makes the items field the only state passed from the network callback to the
 * UI step.
 */
package com.cyveto.coplay.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ChannelItem;
import com.cyveto.coplay.bean.urls.ChannelsUrlItem;
import com.cyveto.coplay.common.ListAdapter;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.BlockItem;
import com.cyveto.sports.common.bean.From;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.holder.HolderItem;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ChannelsActivity extends BaseActivity implements IHandlerMessage {
    private final static int MSG_LOAD_COMPLETE = 1;

    /**
     * Weak handler that carries the load result back to handlerCallback; created first in onCreate
     * because the request callbacks use it.
     */
    WeakHandler<ChannelsActivity> handler;
    /**
     * Stays null until a successful response is grouped, so a null or empty list in
     * handlerCallback means nothing can be shown.
     */
    List<HolderItem> items;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ListAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChannelsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        setContentView(R.layout.activity_channels);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.g();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        setErrorRootView(findViewById(R.id.fl_root));
        showLoading();
        Request request = new Request.Builder().url(ApiUrls.channelsUrl).build();

        // A null body, missing groups or missing channels go through onErrorCode, which leaves
        // items unset and so ends in the default error view.
        RequestUtils.enqueue(request, new DefaultCallback<ChannelsUrlItem>() {
            @Override
            public void onSuccess(ChannelsUrlItem channelsUrlItem) {
                if (channelsUrlItem == null) {
                    onErrorCode(3);
                    return;
                }
                List<ChannelsUrlItem.ChannelGroup> groups = channelsUrlItem.getGroup();
                List<ChannelItem> channelList = channelsUrlItem.getChannels();
                if (channelList == null || groups == null) {
                    onErrorCode(3);
                    return;
                }
                // Channels grouped by their group id
                SparseArray<List<HolderItem>> sparseArray = new SparseArray<>();
                // One From instance is shared by every channel item, which tags them all with the
                // source type "allChannel".
                From from = new From();
                from.setType("allChannel");
                for (ChannelItem c : channelList) {
                    if (c == null) continue;
                    int i = c.getGroupId();
                    List<HolderItem> channelItems = sparseArray.get(i);
                    if (channelItems == null) {
                        channelItems = new ArrayList<>();
                        sparseArray.put(i, channelItems);
                    }
                    HolderItem holderItem = new HolderItem(R.layout.item_channels_item);
                    holderItem.setData(c);
                    holderItem.setFrom(from);
                    channelItems.add(holderItem);
                }

                // Rows follow the order of the groups array, not the channel order. Example:
                // channels A(g1), B(g2), C(g1) with groups [2, 1, 3] give title 2, B, title 1, A,
                // C. Group 3 has no channels and gets no title.
                ChannelsActivity.this.items = new ArrayList<>();

                for (ChannelsUrlItem.ChannelGroup g : groups) {
                    if (g == null) continue;
                    List<HolderItem> list = sparseArray.get(g.id);
                    // Groups without channels are skipped. Channels whose group id matches no
                    // listed group are never added to items.
                    if (list != null && list.size() != 0) {
                        HolderItem holderItem1 = new HolderItem(R.layout.item_channel_title);
                        holderItem1.setData(new BlockItem(g.name));
                        ChannelsActivity.this.items.add(holderItem1);

                        ChannelsActivity.this.items.addAll(list);
                    }
                }

                handler.obtainMessage(MSG_LOAD_COMPLETE).sendToTarget();

            }

            @Override
            public BaseNet<ChannelsUrlItem> parseResponse(final String body) throws Exception {
                return new Gson().fromJson(body, new TypeToken<BaseNet<ChannelsUrlItem>>() {
                }.getType());
            }

            @Override
            public void onErrorCode(int errorCode) {
                // Posts the same message as success. handlerCallback tells the two apart only by
                // whether items was filled.
                handler.obtainMessage(MSG_LOAD_COMPLETE).sendToTarget();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every start, so returning to this screen counts again.
        StatisticsAgent.onEvent(this, "morechannelpage");
    }

    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_COMPLETE:
                // Also reached after errors, because onErrorCode never assigns items.
                if (items == null || items.size() == 0) {
                    showDefaultError();
                    return;
                }
                clearStatusViews();

                // The layout manager is attached only once data exists, with four spans per row.
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {

                        HolderItem holderItem = items.get(position);

                        // Group titles take the whole row
                        return holderItem.position == R.layout.item_channel_title ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
                adapter.setItems(items);
                break;
        }
    }
}
