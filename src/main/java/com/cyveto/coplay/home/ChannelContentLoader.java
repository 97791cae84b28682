/*
 * Loads a channel's content list from the channel content endpoint, filtered by masks, and pushes
 * the accumulated rows to an attached ListContract view. loadPage fetches the first 20 items and
 * replaces the held list; refreshPage fetches the next 20 after the key of the last held item and
 * appends them. Subclasses turn raw ExUserItem results into HolderItem rows through
 * convertContents. attachView must be called before startLoading and before any request finishes,
 * because both use view.
 */
package com.cyveto.coplay.home;

import com.cyveto.coplay.bean.ExUserItem;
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

public abstract class ChannelContentLoader implements ListController {

    /**
     * Channel identity available to subclasses and used for page statistics; when it is null,
     * startLoading logs nothing.
     */
    protected From from;

    /**
     * Shared by both requests: loadPage clears and refills it, refreshPage appends to it, and the
     * same instance is handed to view.showData each time.
     */
    private List<HolderItem> contents;
    private LoadState loadState;
    /**
     * Sent unchanged as the "masks" query parameter of every request.
     */
    private String masks;

    private ListContract view;

    public ChannelContentLoader(String masks, From from) {
        this.from = from;
        this.masks = masks;
        this.contents = new ArrayList<>();
        this.loadState  = new LoadState();
    }

    @Override
    public final void attachView(ListContract view) {
        this.view = view;
    }

    @Override
    public final void loadPage() {
        // A request starts only while loadState.isAllFlagsSet() returns true; a call made at any
        // other time is dropped, not queued.
        if(loadState.isAllFlagsSet()) {
            loadState.setStateLoading();

            // HttpUrl.parse returns null for a malformed base URL, so a bad value there fails here
            // with an exception.
            HttpUrl httpUrl = HttpUrl.parse(ApiUrls.channelContentListUrl).newBuilder()
                    .addQueryParameter("masks", masks)
                    .addQueryParameter("limit", "20")
                    .build();
            Request rq = new Request.Builder().get().url(httpUrl).build();
            RequestUtils.enqueue(rq, new DefaultCallback(){
                @Override
                public final void onSuccess(Object o) {
                    ChannelContentUrlItem data = (ChannelContentUrlItem) o;
                    // A null result from convertContents leaves the current rows untouched, while
                    // an empty list clears them.
                    List<HolderItem> _contents = convertContents(data.getContents());
                    if(_contents != null) {
                        contents.clear();
                        contents.addAll(_contents);
                    }
                }

                @Override
                public final BaseNet<ChannelContentUrlItem> parseResponse(String json) throws Exception {
                    return new Gson().fromJson(json, new TypeToken<BaseNet<ChannelContentUrlItem>>(){}.getType());
                }

                @Override
                public void onFinish() {
                    // Shows the list as it stands when the callback finishes, then records the
                    // elapsed time in loadState.
                    view.showData(contents);
                    loadState.recordElapsed();
                }
            });
        }
    }

    @Override
    public final void startLoading() {
        // 页面类别的统计
        if (from != null) {
            // Logs a "homepage" event carrying the channel id as its parameter.
            StatisticsAgent.onEventWithParam(view.getContext(), "homepage", String.valueOf(from.getId()));
        }
    }

    @Override
    public final void refreshPage() {
        if(loadState.isAllFlagsSet()) {
            loadState.setStateDone();

            HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(ApiUrls.channelContentListUrl).newBuilder()
                    .addQueryParameter("masks", masks)
                    .addQueryParameter("limit", "20");

            // Paging cursor is the key of the last held item. It stays an empty string when the
            // list is empty, the last holder is null or its data is not a BaseItem. For example,
            // after a first page of 20 items, item 20's key is sent as "after".
            String key = "";
            if(contents != null && contents.size() != 0) {
                HolderItem holder = contents.get(contents.size()-1);
                if(holder != null) {
                    Object item = holder.getData();
                    if(item instanceof BaseItem)
                        key = ((BaseItem) item).getKey();
                }
            }
            HttpUrl httpUrl = httpUrlBuilder.addQueryParameter("after", key).build();

            Request rq = new Request.Builder().get().url(httpUrl).build();
            RequestUtils.enqueue(rq, new DefaultCallback(){
                @Override
                public final void onSuccess(Object o) {
                    ChannelContentUrlItem data = (ChannelContentUrlItem) o;
                    List<HolderItem> _contents = convertContents(data.getContents());
                    if(_contents != null) {
                        // New rows go after the existing ones, so the view always receives the
                        // whole accumulated list.
                        contents.addAll(_contents);
                    }
                }

                @Override
                public final BaseNet<ChannelContentUrlItem> parseResponse(String json) throws Exception {
                    return new Gson().fromJson(json, new TypeToken<BaseNet<ChannelContentUrlItem>>(){}.getType());
                }

                @Override
                public void onFinish() {
                    view.showData(contents);
                    loadState.recordElapsed();
                }
            });
        }

    }

    /**
     * Subclass hook that converts response items into adapter rows; returning null keeps the held
     * list unchanged.
     */
    protected abstract List<HolderItem> convertContents(List<ExUserItem> contents);
}
