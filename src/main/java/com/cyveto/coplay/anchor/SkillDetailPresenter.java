/*
 * Builds a skill's detail list from two HTTP requests and hands the combined HolderItem list to an
 * attached ListContract view. The list holds matching products, a comment-count title, comment
 * tags and comments. loadPage starts a product request and a first comment request together, and
 * refreshPage asks for the comments after the last shown comment's key. The callbacks keep
 * responses in productData and commentData and use loadState to choose between rebuilding the
 * whole list and appending comments. attachView must run before any load, since every path reports
 * through view.
 */
package com.cyveto.coplay.anchor;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.CommentItem;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.ProductItem;
import com.cyveto.coplay.bean.SkillItem;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.bean.urls.CommentUrlItem;
import com.cyveto.coplay.bean.urls.ProductListUrlItem;
import com.cyveto.coplay.common.ListContract;
import com.cyveto.coplay.common.ListController;
import com.cyveto.coplay.common.LoadState;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.BlockItem;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.holder.HolderItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class SkillDetailPresenter implements ListController {
    ListContract view;
    /**
     * Holds the current mode and the flags each request adds when it finishes. The mode is 3 for a
     * full load and 2 for a comment page; loading starts only while isAllFlagsSet returns true.
     */
    LoadState loadState;

    private long userId;
    SkillPriceItem skill;
    ProductListUrlItem productData;
    private CommentUrlItem commentData;

    /**
     * The list last passed to the view: a full load replaces it and a comment page appends to it.
     */
    List<HolderItem> items;

    public SkillDetailPresenter(SkillPriceItem skill, long u) {
        this.skill = skill;
        this.userId = u;
        this.loadState = new LoadState();
    }

    @Override
    public final void attachView(ListContract view) {
        this.view = view;
    }

    @Override
    public final void loadPage() {
        // A new load starts only when isAllFlagsSet() is true, so calls made at other times do
        // nothing.
        if (loadState.isAllFlagsSet()) {
            // With nothing shown yet, the view shows its empty state while the requests run.
            if (items == null || items.size() == 0) {
                view.showEmpty();
            }

            // 3: full load of products and comments
            loadState.setState(3);
            // The product and comment requests run in parallel. Both onFinish callbacks rebuild
            // the full list from productData and commentData as they stand at that moment, so the
            // one that finishes last shows both parts.
            HttpUrl url = HttpUrl.parse(ApiUrls.productContentListUrl)
                    .newBuilder()
                    .addQueryParameter("user_id", String.valueOf(this.userId))
                    .build();

            Request request = new Request.Builder().get().url(url).build();
            RequestUtils.enqueue(request, new DefaultCallback() {
                @Override
                public final void onSuccess(Object data) {
                    productData = (ProductListUrlItem) data;
                }

                @Override
                public final BaseNet<ProductListUrlItem> parseResponse(String s) throws Exception {
                    return new Gson().fromJson(s, new TypeToken<BaseNet<ProductListUrlItem>>() {}.getType());
                }

                @Override
                public final void onFinish() {
                    // Flag 1 marks the product request as done. The list is then built from
                    // productData, which stays null if onSuccess never stored a response.
                    loadState.addFlag(1);

                    List<HolderItem> holderItems = new ArrayList<HolderItem>();
                    addProducts(holderItems);

                    // The title carries the skill's comment count, so a count of 12 gives a label
                    // ending in "(12)". The tags row follows only when comment segments exist.
                    if (skill != null) {
                        int commentCount = skill.getComment();
                        HolderItem holderItem = new HolderItem(R.layout.item_person_title);
                        BlockItem item = new BlockItem("全部评价(" + commentCount + ")");
                        holderItem.setData(item);
                        holderItems.add(holderItem);

                        List<ExInfo.CommentSegment> segments = skill.getCommentSegments();
                        if (segments != null) {
                            holderItem = new HolderItem(R.layout.item_person_tags);
                            holderItem.setData(segments);
                            holderItems.add(holderItem);
                        }
                    }

                    addComments(holderItems);

                    items = holderItems;
                    view.showData(items);
                }
            });

            // An empty key asks for the first page of comments.
            this.loadComments("");
        }
    }

    @Override
    public final void refreshPage() {
        if (loadState.isAllFlagsSet()) {
            // 2: load the next page of comments
            loadState.setState(2);
            // Fetches the next 20 comments after the key of the last shown comment.
            this.loadComments(this.getPositionKey());
        }
    }

    @Override
    public final void startLoading() {

    }

    /**
     * Returns the key of the last list item when that item holds a CommentItem, and an empty
     * string otherwise. For a list ending in a comment with key "c7" the result is "c7". For an
     * empty list, or one ending in the tags row, the result is "", the same after value loadPage
     * sends.
     */
    private String getPositionKey() {
        String key = "";
        if (this.items == null || this.items.size() == 0) {
            return key;
        }
        HolderItem item = this.items.get(this.items.size() - 1);

        if (item == null) {
            return key;
        }

        Object data = item.getData();

        if (data instanceof CommentItem) {
            key = ((CommentItem) data).getKey();
        }

        return key;
    }

    /**
     * Requests up to 20 comments for this user and skill that come after key, and stores the
     * parsed CommentUrlItem in commentData. On finish it either appends them (state 2) or rebuilds
     * the full list (state 3).
     */
    private void loadComments(String key) {
        HttpUrl url = HttpUrl.parse(ApiUrls.commentContentListUrl)
                .newBuilder()
                .addQueryParameter("user_id", String.valueOf(this.userId))
                .addQueryParameter("skill_id", String.valueOf(this.skill.getId()))
                .addQueryParameter("after", key)
                .addQueryParameter("limit", "20")
                .build();
        Request request = new Request.Builder()
                .get()
                .url(url).build();
        RequestUtils.enqueue(request, new DefaultCallback() {
            @Override
            public final void onSuccess(Object data) {
                commentData = (CommentUrlItem) data;
            }

            @Override
            public final BaseNet<CommentUrlItem> parseResponse(String s) throws Exception {
                return new Gson().fromJson(s, new TypeToken<BaseNet<CommentUrlItem>>() {}.getType());
            }

            @Override
            public final void onFinish() {
                loadState.addFlag(2);
                // In state 2 the new page is appended to items. commentData is cleared afterwards,
                // so a later addComments call adds nothing from this page.
                if (loadState.hasState(2)) {
                    List<HolderItem> holderItems = new ArrayList<HolderItem>();
                    addComments(holderItems);
                    commentData = null;

                    if (items == null) {
                        items = new ArrayList<HolderItem>();
                    }

                    items.addAll(holderItems);

                    view.showData(items);
                } else if (loadState.hasState(3)) {
                    List<HolderItem> holderItems = new ArrayList<HolderItem>();
                    addProducts(holderItems);

                    if (skill != null) {
                        int commentCount = skill.getComment();
                        HolderItem holderItem = new HolderItem(R.layout.item_person_title);
                        BlockItem item = new BlockItem("全部评价(" + commentCount + ")");
                        holderItem.setData(item);
                        holderItems.add(holderItem);

                        List<ExInfo.CommentSegment> segments = skill.getCommentSegments();
                        if (segments != null) {
                            holderItem = new HolderItem(R.layout.item_person_tags);
                            holderItem.setData(segments);
                            holderItems.add(holderItem);
                        }
                    }

                    addComments(holderItems);

                    items = holderItems;
                    view.showData(items);
                }
            }
        });
    }

    /**
     * Adds one item_recycle_view row holding only the products whose skill id equals the
     * presenter's skill id. It adds nothing when productData is null, its list is null or empty,
     * or no product matches.
     */
    private void addProducts(List<HolderItem> holderItems) {
        ProductListUrlItem productData = this.productData;
        if (productData != null) {
            List<ProductItem> products = productData.getProducts();
            if (products != null && products.size() != 0) {

                List<ProductItem> skillProducts = new ArrayList<>();

                for (ProductItem item : products) {
                    if (item != null) {
                        SkillItem skill = item.getSkill();
                        // The local skill shadows the field, so this.skill is the presenter's
                        // skill being matched against.
                        if (skill != null && skill.getId() == this.skill.getId()) {
                            skillProducts.add(item);
                        }
                    }
                }

                if (skillProducts.size() == 0) {
                    return;
                }

                HolderItem holderItem = new HolderItem(R.layout.item_recycle_view);
                holderItem.setData(skillProducts);

                holderItems.add(holderItem);
            }
        }
    }

    /**
     * Adds one item_person_comment row per comment, in response order. A null commentData or a
     * null comment list adds no rows.
     */
    final void addComments(List<HolderItem> holderItems) {
        if (commentData != null) {
            List<CommentItem> comments = commentData.getComments();
            if (comments != null) {

                for (CommentItem comment : comments) {
                    HolderItem holderItem = new HolderItem(R.layout.item_person_comment);
                    holderItem.setData(comment);

                    holderItems.add(holderItem);
                }
            }
        }
    }
}
