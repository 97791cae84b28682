/*
 * RequestManager subclass whose as() always builds an ImageRequestBuilder and whose default
 * options are stored as ImageRequestOptions. This lets the typed setters used by ImageLoader chain
 * without losing their type.
 */
package com.cyveto.sports.common.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * description: 可以更好的用于管理图片加载的生命周期
 */
public final class ImageRequestManager extends RequestManager {


    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @NonNull
    @Override
    public final ImageRequestBuilder<Drawable> load(Object model) {
        // The cast holds because Glide's load goes through as(), which here always returns an
        // ImageRequestBuilder.
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    public final RequestBuilder as(@NonNull Class resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass);
    }

    @Override
    protected final void setRequestOptions(@NonNull RequestOptions options) {
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Copies every setting from the plain options into an ImageRequestOptions, so nothing
            // already configured is lost.
            ImageRequestOptions imageRequestOptions = new ImageRequestOptions().apply(options);
            super.setRequestOptions(imageRequestOptions);
        }
    }
}
