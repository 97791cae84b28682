/*
 * Turns a RecyclerView view type into a holder. The view type is a layout resource id:
 * createHolder compares it against a fixed set of layouts, inflates the matching one under the
 * parent and wraps it in the holder class for that layout. Adapters such as CouponAdapter call it
 * from onCreateViewHolder and report layout ids from getItemViewType, so a new kind of row needs
 * both a layout and a branch here. An id with no branch yields an EmptyHolder over a Space.
 */
package com.cyveto.coplay.common;

import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.coplay.R;
import com.cyveto.coplay.holder.AnchorIncomeDetailHolder;
import com.cyveto.coplay.holder.BeautyHolder;
import com.cyveto.coplay.holder.BlockTitleHolder;
import com.cyveto.coplay.holder.CertifHolder;
import com.cyveto.coplay.holder.ChannelItemHolder;
import com.cyveto.coplay.holder.CommentHolder;
import com.cyveto.coplay.holder.CouponHolder;
import com.cyveto.coplay.holder.GeniusHolder;
import com.cyveto.coplay.holder.GridHolder;
import com.cyveto.coplay.holder.HomeDisplayHolder;
import com.cyveto.coplay.holder.ImageHolder;
import com.cyveto.coplay.holder.MyOrderHolder;
import com.cyveto.coplay.holder.OrderMatchKingHolder;
import com.cyveto.coplay.holder.OrderMatchOtherHolder;
import com.cyveto.coplay.holder.PagedListHolder;
import com.cyveto.coplay.holder.PersonInfoHolder;
import com.cyveto.coplay.holder.PersonPriceHolder;
import com.cyveto.coplay.holder.ProductListHolder;
import com.cyveto.coplay.holder.SnapListHolder;
import com.cyveto.coplay.holder.TagsHolder;
import com.cyveto.coplay.holder.TakerOrderHolder;
import com.cyveto.coplay.holder.TitleHolder;
import com.cyveto.coplay.holder.VideoHolder;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.EmptyHolder;

public final class ViewHolderFactory {
    /**
     * Each branch inflates exactly the layout it matched, so the view and the holder always agree.
     * Layout ids are distinct resources, so at most one branch can match, and the order of the
     * branches does not change the result. Holder names do not always follow layout names
     * (item_person_score_show builds a CertifHolder, item_recycle_view a ProductListHolder), so
     * look a row up by its layout id.
     */
    public static BaseHolder createHolder(int viewType, ViewGroup parent) {
        if (viewType == R.layout.item_focus) {
            return new SnapListHolder(inflate(R.layout.item_focus, parent));
        }
        
        if (viewType == R.layout.item_home_display) {
            return new HomeDisplayHolder(inflate(R.layout.item_home_display, parent));
        }
        
        if (viewType == R.layout.item_recommend_menu) {
            return new GridHolder(inflate(R.layout.item_recommend_menu, parent));
        }
        
        if (viewType == R.layout.item_beauty) {
            return new BeautyHolder(inflate(R.layout.item_beauty, parent));
        }
        
        if (viewType == R.layout.item_genius) {
            return new GeniusHolder(inflate(R.layout.item_genius, parent));
        }
        
        if (viewType == R.layout.item_my_order) {
            return new MyOrderHolder(inflate(R.layout.item_my_order, parent));
        }

        if (viewType == R.layout.item_person_comment) {
            return new CommentHolder(inflate(R.layout.item_person_comment, parent));
        }

        if (viewType == R.layout.item_person_info) {
            return new PersonInfoHolder(inflate(R.layout.item_person_info, parent));
        }

        if (viewType == R.layout.item_person_price) {
            return new PersonPriceHolder(inflate(R.layout.item_person_price, parent));
        }

        if (viewType == R.layout.item_person_score_show) {
            return new CertifHolder(inflate(R.layout.item_person_score_show, parent));
        }

        if (viewType == R.layout.item_person_show) {
            return new PagedListHolder(inflate(R.layout.item_person_show, parent));
        }


        if (viewType == R.layout.item_image) {
            return new ImageHolder(inflate(R.layout.item_image, parent));
        }
        if (viewType == R.layout.item_person_video) {
            return new VideoHolder(inflate(R.layout.item_person_video, parent));
        }
        if (viewType == R.layout.item_person_title) {
            return new TitleHolder(inflate(R.layout.item_person_title, parent));
        }
        if (viewType == R.layout.item_person_tags) {
            return new TagsHolder(inflate(R.layout.item_person_tags, parent));
        }
        if (viewType == R.layout.item_recycle_view) {
            return new ProductListHolder(inflate(R.layout.item_recycle_view, parent));
        }
        if (viewType == R.layout.item_match_other) {
            return new OrderMatchOtherHolder(inflate(R.layout.item_match_other, parent));
        }
        if (viewType == R.layout.item_match_king) {
            return new OrderMatchKingHolder(inflate(R.layout.item_match_king, parent));
        }
        if (viewType == R.layout.item_my_coupon) {
            return new CouponHolder(inflate(R.layout.item_my_coupon, parent));
        }
        if (viewType == R.layout.item_taker_order) {
            return new TakerOrderHolder(inflate(R.layout.item_taker_order, parent));
        }
        if (viewType == R.layout.item_taker_income_detail) {
            return new AnchorIncomeDetailHolder(inflate(R.layout.item_taker_income_detail, parent));
        }
        if (viewType == R.layout.item_channel_title) {
            return new BlockTitleHolder(inflate(R.layout.item_channel_title, parent));
        }
        if (viewType == R.layout.item_channels_item) {
            return new ChannelItemHolder(inflate(R.layout.item_channels_item, parent));
        }
        // Reached for any view type without a branch, for example 0. A Space draws nothing, so
        // such a row shows as blank space instead of failing.
        return new EmptyHolder(new Space(parent.getContext()));
    }

    /**
     * Inflating against the parent gives the root view layout params suited to the parent's type.
     * attachToRoot is false because RecyclerView attaches holder views itself, and attaching here
     * as well would give the view a parent twice.
     */
    private static View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
    }
}
