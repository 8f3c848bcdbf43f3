package com.obvevex.photos.utils.page_transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.obvevex.photos.R
import kotlin.math.abs

/**
 * Parallax for the details pages: while a page slides, its photo lags behind by photoParallax of
 * the page's move (0.5 = half the page's speed) and its info panel fades out towards the edge.
 */
open class ParallaxDetailsPageTransformer(private val photoParallax: Float = 0.5f) : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        // Pages beyond one page width are off-screen; they keep the state of the edge.
        val offset = position.coerceIn(-1f, 1f)
        view.findViewById<View>(R.id.photoView)?.translationX = -offset * view.width * photoParallax
        view.findViewById<View>(R.id.detailsContentInfoLayout)?.alpha = 1 - abs(offset)
    }
}
