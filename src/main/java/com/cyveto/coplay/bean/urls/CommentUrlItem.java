/*
 * One page of comments as the server returns it.
 */
package com.cyveto.coplay.bean.urls;

import com.cyveto.coplay.bean.CommentItem;

import java.util.List;

public class CommentUrlItem {
    private List<CommentItem> comments;

    public List<CommentItem> getComments() {
        return comments;
    }
}
