/*
 * Maps one navigation entry to the page fragment for its tab. A From built from the entry's id and
 * name plus the caller's channel type is passed into the page's controller. The result is a
 * recommend page, a grid page backed by BeautyFragment or a list page backed by GeniusFragment,
 * depending on the entry's flags. It returns null for a null entry or flags that match no branch;
 * otherwise it tags the fragment with the entry's name and id.
 */
package com.cyveto.coplay.home;

import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.common.GridListFragment;
import com.cyveto.coplay.common.LinearListFragment;
import com.cyveto.coplay.home.beauty.BeautyFragment;
import com.cyveto.coplay.home.genius.GeniusFragment;
import com.cyveto.coplay.home.recommend.RecommendFragment;
import com.cyveto.coplay.home.recommend.RecommendPresenter;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.bean.From;

public final class NaviChannelFactory {

    public static BaseFragment createChannel(NaviItem naviItem, String channelType) {

        BaseFragment fragment = null;
        if (naviItem != null) {
            From from = new From();
            from.setId(naviItem.getId());
            from.setName(naviItem.getName());
            from.setType(channelType);
            // Recommend is checked first, so an entry flagged as both recommend and channel
            // becomes a recommend page.
            if(naviItem.isRecommend()) {
                fragment = RecommendFragment.newInstance(new RecommendPresenter(
                        naviItem.getMasks(), naviItem.getSkillId(), from));
            }else if(naviItem.isChannel()) {
                // Grid wins over list; a channel flagged as neither falls through and the method
                // returns null.
                if (naviItem.isGird()) {
                    fragment = GridListFragment.newInstance(new BeautyFragment(naviItem.getMasks(), naviItem.getSkillId(), from));
                } else if (naviItem.isList()) {
                    fragment = LinearListFragment.newInstance(new GeniusFragment(naviItem.getMasks(), from));
                }
            }
            if(fragment != null) {
                fragment.setPageTag(naviItem.getName());
                // This page id is the value TabHomeFragment.selectTargetTab compares with a
                // requested target id.
                fragment.setPageId(naviItem.getId());
            }
        }
        return fragment;
    }
}
