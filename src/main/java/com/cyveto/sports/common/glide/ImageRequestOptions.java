package com.cyveto.sports.common.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * description: 用于配置ImageView对加载图片应该进行的形变类型、图片加载失败后的填充资源、加载中的占位图资源以及图片加载过程中已经加载出的图片等
 */
public final class ImageRequestOptions extends RequestOptions {

    // 覆写父类的配置方法，转交给本类同功能的方法，使返回值为ImageRequestOptions
    @Override
    public final RequestOptions transforms(Transformation<Bitmap>... transforms) {
        // Forwards to the typed method below, which reaches the superclass through super, so the
        // call never loops back into this override.
        return transform(transforms);
    }

    @Override
    public final ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    /**
     * 数据缓存策略
     *
     * @param strategy 缓存策略
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * 加载失败时显示的图片
     *
     * @param resourceId 本地资源的ID
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions error(int resourceId) {
        // ImageLoader passes the same drawRes to error, placeholder and fallback, so one drawable
        // serves all three.
        return (ImageRequestOptions) super.error(resourceId);
    }

    /**
     * 处理加载过程中的占位符
     *
     * @param resourceId 本地资源的ID
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions placeholder(int resourceId) {
        return (ImageRequestOptions) super.placeholder(resourceId);
    }

    /**
     * 图片加载过程中已经加载出的图片
     *
     * @param resourceId 本地资源的ID
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions fallback(int resourceId) {
        return (ImageRequestOptions) super.fallback(resourceId);
    }

    /**
     * 实现Key接口执行标准判断
     *
     * @param signature Key
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions signature(Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    /**
     * 不执行形变
     *
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions dontTransform() {
        // Where ImageLoader calls both, dontTransform comes before transform(...), so the
        // transformations set afterwards are the ones that take effect.
        return (ImageRequestOptions) super.dontTransform();
    }

    /**
     * 设置一系列形变操作(按照传入顺序执行)
     *
     * @param transforms 形变操作
     * @return ImageRequestOptions
     */
    public final ImageRequestOptions transform(Transformation<Bitmap>... transforms) {
        return (ImageRequestOptions) super.transforms(transforms);
    }

    /**
     * 裁剪对图片进行中心位置裁剪
     *
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    /**
     * 设置ImageRequestOptions的参数
     *
     * @param o RequestOptions
     * @return ImageRequestOptions
     */
    @Override
    public final ImageRequestOptions apply(RequestOptions o) {
        return (ImageRequestOptions) super.apply(o);
    }
}
