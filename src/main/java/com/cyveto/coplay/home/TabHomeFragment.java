/*
 * Home tab that fetches the navigation list, builds one page fragment per entry through
 * NaviChannelFactory and shows them in a ViewPagerPro with a sliding tab strip. The network
 * callback only fills fragments, then hands the result to the main thread through a WeakHandler
 * message; handlerCallback installs the adapter and listeners there or shows the error view. The
 * root view is built once, so the fetch runs only on the first onCreateView. setTargetId selects a
 * tab by page id at once when loaded, or keeps it until the pages arrive.
 */
package com.cyveto.coplay.home;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.bean.urls.NaviUrlItem;
import com.cyveto.coplay.common.callback.NetCallbacks;
import com.cyveto.coplay.event.AvatarClickEvent;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.view.TabLayout.SlidingTabLayout;
import com.cyveto.sports.common.view.TabLayout.TabSelectListener;
import com.cyveto.sports.common.view.ViewPager.PageAnimListener;
import com.cyveto.sports.common.view.ViewPager.ViewPagerPro;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabHomeFragment extends BaseFragment implements View.OnClickListener, IHandlerMessage {

    /**
     * Filled in the network callback and read on the main thread afterwards; nothing here clears
     * it, so its indices match pager positions.
     */
    List<BaseFragment> fragments = new ArrayList<>();
    private View rootView;
    private SlidingTabLayout tabLayout;
    private ViewPagerPro viewPager;
    private ImageView avatarView;
    /**
     * Page id waiting to be selected; 0 means none, and it is reset after every selection attempt.
     */
    private long targetId;

    public static TabHomeFragment newInstance() {
        return new TabHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new handler and an EventBus registration are made on every onCreateView, even when the
        // cached root view is returned, matching the unregister in onDestroyView.
        handler = new WeakHandler<>(this);
        EventBus.getDefault().register(this);
        // On later calls the cached view is returned without fetching the navigation list again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_tab, container, false);
            initErrorView(rootView);
            tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tl_title);
            avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
            avatarView.setOnClickListener(this);
            DisplayUtil.setStatusBarPadding(rootView);
            viewPager = (ViewPagerPro) rootView.findViewById(R.id.vp_list);
            refreshAvatar();
            showLoading2();
            Request request = new Request.Builder().get().url(ApiUrls.naviUrl).build();
            RequestUtils.enqueue(request, new DefaultCallback(){
                @Override
                public final void onSuccess(Object o) {
                    NaviUrlItem data = (NaviUrlItem) o;
                    if(data == null) {
                        handler.obtainMessage(MSG_GETNAVI_FAILED).sendToTarget();
                        return;
                    }
                    // defShow is the fragments index the marked entry's page will get. For entries
                    // [A, null, B marked, C], A gives index 0 and null is skipped, so defShow is
                    // 1. If B produced no fragment, index 1 would belong to C.
                    int defShow = 0;
                    List<NaviItem> list = data.getNavi();
                    if(list != null) {
                        int len = list.size();
                        String channelType = "home";
                        for (int i = 0; i<len; i++) {
                            NaviItem item = list.get(i);
                            if (item == null) continue;
                            // When several entries are marked, the last one wins.
                            if(item.isDefShow())
                                defShow = fragments.size();

                            BaseFragment fragment = NaviChannelFactory.createChannel(item, channelType);
                            if(fragment != null) {
                                fragments.add(fragment);
                            }
                        }
                    }

                    // arg1 carries the default page index to handlerCallback.
                    Message msg = handler.obtainMessage(MSG_GETNAVI_SUCCESS);
                    msg.arg1 = defShow;
                    msg.sendToTarget();
                }

                @Override
                public final void onErrorCode(int code) {
                    // Server error codes end in the same error view as a null response.
                    handler.obtainMessage(MSG_GETNAVI_FAILED).sendToTarget();
                }

                @Override
                public final BaseNet<NaviUrlItem> parseResponse(String json) throws Exception {
                    Type typeToken = new TypeToken<BaseNet<NaviUrlItem>>(){}.getType();
                    BaseNet<NaviUrlItem> baseNet = new Gson().fromJson(json, typeToken);
                    return baseNet;
                }

            });


        }

        return rootView;
    }

    public final void setTargetId(long targetId)
    {
        this.targetId = targetId;
        // Before loading finishes the id is only stored; handlerCallback applies it later.
        if(loaded)
            selectTargetTab(false);
    }

    /**
     * Picks the first page whose page id equals targetId. With subscribe true the index goes to
     * setSubscribeShowItem, before the adapter is attached; otherwise the pager moves to it with
     * setCurrentItem. targetId is cleared whether or not a page matched, so an unknown id is
     * dropped.
     */
    private void selectTargetTab(boolean subscribe)
    {
        int i = 0;
        int size = fragments.size();
        for(; i<size; i++) {
            BaseFragment fragment = fragments.get(i);
            if (targetId == fragment.getPageId()) {
                if (!subscribe) {
                    viewPager.setCurrentItem(i);
                } else {
                    viewPager.setSubscribeShowItem(i);
                }
                break;
            }
        }
        targetId = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetCallbacks.BoolHolder event) {
        refreshAvatar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetCallbacks.NullCallback event) {
        refreshAvatar();
    }

    private void refreshAvatar() {
        String user_avatar = LoginHelper.getLoginValue("user_avatar");
        ImageLoader.displayCircleImage(avatarView, user_avatar, R.drawable.icon_no_login);
    }

    WeakHandler<TabHomeFragment> handler;

    private static final int MSG_GETNAVI_SUCCESS = 0x01;
    private static final int MSG_GETNAVI_FAILED = 0x02;

    private static final String TAG = "TabHomeFragment";
    private boolean loaded;
    @Override
    public void handlerCallback(Message msg) {

        switch (msg.what) {
            case MSG_GETNAVI_SUCCESS:
                // No pages, whether from an empty list or entries the factory could not map, shows
                // the error view.
                if (fragments.size() == 0) {
                    showError();
                } else {
                    clearStatusViews();

                    int showPage2 = msg.arg1;
                    HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments);
                    viewPager.clearListeners();
                    // An offscreen limit equal to the page count keeps every created page alive.
                    viewPager.setOffscreenPageLimit(fragments.size());

                    viewPager.addPageAnimListener(new PageAnimListener() {
                        @Override
                        public void onPageScrolled(int position, float fraction) {
                        }

                        @Override
                        public void onPageSelectedAnimPre(int position) {
                            LogUtils.info(TAG, "onPageSelectedAnimPre : " + position);
                        }

                        @Override
                        public void onPageSelectedAnimAft(int position) {
                            // Pages get visibility callbacks only after the selection animation
                            // ends.
                            fragments.get(position).onVisible();
                            LogUtils.info(TAG, "onPageSelectedAnimAft : " + position);
                        }

                        @Override
                        public void onPageUnSelectedAnimAft(int position) {
                            fragments.get(position).onInvisible();
                            LogUtils.info(TAG, "onPageUnSelectedAnimAft : " + position);
                        }
                    });

                    // A pending target id replaces the default page; if it matches no page, no
                    // initial item is chosen here.
                    if (targetId == 0)
                        viewPager.setSubscribeShowItem(showPage2);
                    else
                        selectTargetTab(true);
                    // The initial item is chosen before setAdapter is called.
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);

                    tabLayout.setOnTabSelectListener(new TabSelectListener() {
                        @Override
                        public void onTabSelect(int position) {
                            // Selecting a tab starts that page's lazy load.
                            fragments.get(position).onLazyLoad();
                        }
                    });
                    // From here on setTargetId switches tabs immediately.
                    loaded = true;
                }

                break;
            case MSG_GETNAVI_FAILED:
                showError();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Only posts the event; any reaction to the avatar tap happens in the event's
                // subscribers.
                EventBus.getDefault().post(new AvatarClickEvent());
                break;

        }
    }
}
