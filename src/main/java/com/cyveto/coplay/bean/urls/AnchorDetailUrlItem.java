package com.cyveto.coplay.bean.urls;

import com.cyveto.coplay.bean.CommentItem;
import com.cyveto.coplay.bean.ExUserItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An anchor's home page: the user with ex_info, and the first comments.
 */
public class AnchorDetailUrlItem {
    @SerializedName("user")
    private ExUserItem exUserItem;
    private List<CommentItem> comments;

    public ExUserItem getExUserItem() {
        return exUserItem;
    }

    public List<CommentItem> getComments() {
        return comments;
    }
}
