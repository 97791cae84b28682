/*
 * Loads the recommend home feed and pages more content into one shared items list that the
 * attached view displays. loadPage fetches the home data and rebuilds the list as an optional
 * focus carousel, an optional channel menu and one display card per user. refreshPage fetches the
 * next 20 channel entries after the key of the last item and appends them. Both requests are gated
 * by the LoadState, and both end by handing the same list to the view, so attachView must be
 * called before either.
 */
package com.cyveto.coplay.home.recommend;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ChannelItem;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.RecommendDataItem;
import com.cyveto.coplay.bean.SlideItem;
import com.cyveto.coplay.bean.urls.ChannelContentUrlItem;
import com.cyveto.coplay.common.ListContract;
import com.cyveto.coplay.common.ListController;
import com.cyveto.coplay.common.LoadState;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.bean.BaseItem;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.From;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.holder.HolderItem;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 推荐
 */

public final class RecommendPresenter implements ListController {

    private ListContract view;

    private String masks;

    private From from;    // 统计使用

    private long showSkillId;    // 拿手好戏ID;

    /**
     * One list instance for the presenter's lifetime: it is cleared and refilled or appended in
     * place, and the same reference goes to view.showData each time.
     */
    List<HolderItem> items;
    private LoadState loader;

    public RecommendPresenter(String masks, long showSkillId, From from) {
        this.masks = masks;
        this.from = from;
        this.showSkillId = showSkillId;
        this.items = new ArrayList<HolderItem>();
        loader = new LoadState();
    }

    @Override
    public final void attachView(ListContract view) {
        this.view = view;
    }

    @Override
    public final void loadPage() {
        // The call is ignored unless loader.isAllFlagsSet() is true, and the loader is switched to
        // loading before the request is queued.
        if (loader.isAllFlagsSet()) {
            loader.setStateLoading();

            HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.recommendHomeUrl).newBuilder();
            builder.addQueryParameter("masks", masks);

            HttpUrl httpUrl = builder.build();
            Request request = new Request.Builder().get().url(httpUrl).build();
            RequestUtils.enqueue(request, new DefaultCallback() {

                @Override
                public final void onSuccess(Object o) {
                    RecommendDataItem data = (RecommendDataItem) o;
                    // Rows are built in a fresh list first so the shared list is replaced only
                    // once the whole response is converted; the order is carousel, then menu, then
                    // cards.
                    List<HolderItem> newItems = new ArrayList<HolderItem>();
                    List<SlideItem> slides = data.getSlide();
                    List<ExUserItem> contents = data.getContents();
                    List<ChannelItem> channels = data.getChannels();

                    // 焦点图
                    if (slides != null && slides.size() != 0) {
                        // The carousel row holds the whole slide list and is added only when there
                        // is at least one slide.
                        HolderItem focusHolder = new HolderItem(R.layout.item_focus);
                        focusHolder.setData(slides);
                        focusHolder.setFrom(from);
                        newItems.add(focusHolder);
                    }

                    // 首页菜单
                    if (channels != null) {
                        // The menu row is added even for an empty channel list; only null skips
                        // it.
                        HolderItem channelHolder = new HolderItem(R.layout.item_recommend_menu);
                        channelHolder.setData(channels);
                        channelHolder.setFrom(from);
                        newItems.add(channelHolder);
                    }

                    if (contents != null) {
                        // 内容

                        for (ExUserItem utb : contents) {
                            // Each card's user is stamped with this presenter's skill ID before it
                            // is wrapped.
                            HolderItem userTopicHolder = new HolderItem(R.layout.item_home_display);
                            utb.setShowSkillId(showSkillId);
                            userTopicHolder.setData(utb);
                            userTopicHolder.setFrom(from);
                            newItems.add(userTopicHolder);
                        }
                    }

                    // Clearing and then refilling keeps the reference the view already holds, so a
                    // reload replaces rows rather than appending them.
                    items.clear();
                    items.addAll(newItems);
                }

                @Override
                public final BaseNet<RecommendDataItem> parseResponse(String responseBody) throws Exception {
                    // The TypeToken keeps the generic argument, so Gson builds a RecommendDataItem
                    // inside BaseNet rather than a plain map.
                    return new Gson().fromJson(responseBody, new TypeToken<BaseNet<RecommendDataItem>>() {
                    }.getType());
                }

                @Override
                public final void onFinish() {
                    view.showData(items);
                    loader.recordElapsed();
                }
            });
        }
    }

    @Override
    public final void refreshPage() {
        if (loader.isAllFlagsSet()) {
            loader.setStateDone();
            HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.channelContentListUrl).newBuilder();
            builder.addQueryParameter("masks", masks);
            // Each page asks for 20 entries after the key of the last shown item.
            builder.addQueryParameter("limit", "20");

            // If the last item's data is a BaseItem, its getKey() is sent as the after cursor;
            // otherwise, and for an empty list, after is sent as an empty string.
            String lastKey = "";
            if (items != null && items.size() > 0) {
                // 使用最后一条的数据
                HolderItem holderItem = items.get(items.size() - 1);
                if (holderItem != null) {
                    Object object = holderItem.getData();
                    if (object instanceof BaseItem) {
                        lastKey = ((BaseItem) object).getKey();
                    } else {
                        lastKey = "";
                    }
                }
            }
            builder.addQueryParameter("after", lastKey);
            HttpUrl httpUrl = builder.build();
            Request request = new Request.Builder().get().url(httpUrl).build();
            RequestUtils.enqueue(request, new DefaultCallback() {
                @Override
                public final BaseNet<ChannelContentUrlItem> parseResponse(String responseBody) throws Exception {
                    return new Gson().fromJson(responseBody, new TypeToken<BaseNet<ChannelContentUrlItem>>() {
                    }.getType());
                }

                @Override
                public final void onSuccess(Object o) {
                    ChannelContentUrlItem data = (ChannelContentUrlItem) o;
                    // 频道内容
                    List<ExUserItem> exUserItems = data.getContents();
                    List<HolderItem> holderItems = null;
                    // A null contents list appends nothing.
                    if (exUserItems != null) {
                        holderItems = new ArrayList<>();
                        for (ExUserItem utb : exUserItems) {
                            HolderItem holderItem = new HolderItem(R.layout.item_home_display);
                            utb.setShowSkillId(showSkillId);
                            holderItem.setData(utb);
                            holderItem.setFrom(from);
                            holderItems.add(holderItem);
                        }
                    }
                    if (holderItems != null) {
                        // New cards go after the existing rows and never replace them.
                        items.addAll(holderItems);
                    }
                }

                @Override
                public final void onFinish() {
                    view.showData(items);
                    loader.recordElapsed();
                }
            });
        }

    }

    @Override
    public final void startLoading() {
        // Logs a homepage event carrying the from id; it is skipped when from is null and needs
        // the view attached for its context.
        if (from != null) {
            StatisticsAgent.onEventWithParam(view.getContext(), "homepage", String.valueOf(from.getId()));
        }
    }
}
