/*
 * Hands every configuration hook Glide calls on the app module to one NonCacheableOptions
 * instance, so options, components and the manifest-parsing choice all come from that class. No
 * module is excluded. The request manager factory makes each manager Glide builds an
 * ImageRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.cyveto.sports.common.glide.ImageRequestManager;
import com.cyveto.sports.common.glide.NonCacheableOptions;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module as Glide looks it up by name: it applies NonCacheableOptions and makes
 * Glide.with() hand back an ImageRequestManager, as ImageLoader expects.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The single instance that receives all delegated calls below.
     */
    private final NonCacheableOptions appGlideModule = new NonCacheableOptions();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module found elsewhere is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new ImageRequestManager is built for each lifecycle and tree node Glide asks for.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
                return new ImageRequestManager(glide, lifecycle, treeNode);
            }
        };
    }
}
