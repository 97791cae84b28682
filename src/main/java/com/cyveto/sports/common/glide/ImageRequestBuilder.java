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
     * Package-private: instances come from ImageRequestManager.as, which passes a and itself as
     * the manager.
     */
    ImageRequestBuilder(@NonNull Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (ImageRequestBuilder) super.c();
    }

    /**
     * 数据缓存策略
     *
     * @param strategy 缓存策略
     * @return ImageRequestBuilder
     */
    @NonNull
    public final ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // If d() is already an ImageRequestOptions, the setting is chained onto it. Otherwise b is
        // first copied into a new ImageRequestOptions with apply, so earlier settings are kept and
        // the typed setter can be used. The result is stored back in b. Every setter in this class
        // follows the same pattern.
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).diskCacheStrategy(strategy);
        } else {
            b = new ImageRequestOptions().apply(b).diskCacheStrategy(strategy);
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
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).error(resourceId);
        } else {
            b = new ImageRequestOptions().apply(b).error(resourceId);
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
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).placeholder(resourceId);
        } else {
            b = new ImageRequestOptions().apply(b).placeholder(resourceId);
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
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).fallback(resourceId);
        } else {
            b = new ImageRequestOptions().apply(b).fallback(resourceId);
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
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).signature(signature);
        } else {
            b = new ImageRequestOptions().apply(b).signature(signature);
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
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).dontTransform();
        } else {
            b = new ImageRequestOptions().apply(b).dontTransform();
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
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).transform(transforms);
        } else {
            b = new ImageRequestOptions().apply(b).transform(transforms);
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
        if (d() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) d()).centerCrop();
        } else {
            b = new ImageRequestOptions().apply(b).centerCrop();
        }
        return this;
    }
}
