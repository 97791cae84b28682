/*
 * Glide app module that turns off reading Glide modules declared in the manifest.
 */
package com.cyveto.sports.common.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * description: Glide模块配置，不解析清单中声明的模块
 */
public final class NonCacheableOptions extends AppGlideModule {

    @Override
    public final boolean isManifestParsingEnabled() {
        return false;
    }

}
