package com.evroren.lib.utils.image;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: from it Glide's annotation processor generates GlideApp, GlideRequests,
 * GlideRequest and GlideOptions in this package.
 */
@GlideModule
public final class AppGlideModuleImpl extends AppGlideModule {
}
