package com.obvevex.photos;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp (the app's Glide entry
 * point, in this package) from it. Glide's default setup is kept.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
