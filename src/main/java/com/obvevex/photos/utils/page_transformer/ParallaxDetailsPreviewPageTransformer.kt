package com.obvevex.photos.utils.page_transformer

/**
 * The preview's pages are smaller, so their photos lag behind less: a quarter of the page's move.
 */
class ParallaxDetailsPreviewPageTransformer : ParallaxDetailsPageTransformer(0.25f)
