package com.cyveto.sports.common.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * description: 图片加载
 */
public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private: instances come from ImageRequestManager.as, which passes glide and itself as
     * the manager.
     */
    ImageRequestBuilder(@NonNull Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * 数据缓存策略
     *
     * @param strategy 缓存策略
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // If getMutableOptions() is already an ImageRequestOptions, the setting is chained onto it.
        // Otherwise requestOptions is
        // first copied into a new ImageRequestOptions with apply, so earlier settings are kept and
        // the typed setter can be used. The result is stored back in requestOptions. Every setter in this class
        // follows the same pattern.
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
        }
        // Returns this builder, not a copy, so chained calls all change the same request.
        return this;
    }

    /**
     * 加载失败时显示的图片
     *
     * @param resourceId 本地资源的ID
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).error(resourceId);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).error(resourceId);
        }
        return this;
    }

    /**
     * 处理加载过程中的占位符
     *
     * @param resourceId 本地资源的ID
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    /**
     * 图片加载过程中已经加载出的图片
     *
     * @param resourceId 本地资源的ID
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> fallback(int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).fallback(resourceId);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).fallback(resourceId);
        }
        return this;
    }

    /**
     * 实现Key接口执行标准判断
     *
     * @param signature Key
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> signature(Key signature) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).signature(signature);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).signature(signature);
        }
        return this;
    }

    /**
     * 不执行形变
     *
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> dontTransform() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).dontTransform();
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).dontTransform();
        }
        return this;
    }

    /**
     * 设置一系列形变操作(按照传入顺序执行)
     *
     * @param transforms 形变操作
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transforms) {
        // Raw Transformation arrays from ImageLoader arrive here as Transformation<Bitmap> through
        // an unchecked conversion.
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).transform(transforms);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).transform(transforms);
        }
        return this;
    }

    /**
     * 裁剪对图片进行中心位置裁剪
     *
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }
}
