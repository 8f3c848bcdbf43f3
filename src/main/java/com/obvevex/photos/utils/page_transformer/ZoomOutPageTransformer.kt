package com.obvevex.photos.utils.page_transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Pages whose offset from centre is 0.15 or more are shown at this scale.
 */
private const val MIN_SCALE = 0.85f

private const val MIN_ALPHA = .5f

class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0f
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
            // Shrinking frees (1 - scaleFactor) / 2 of each dimension per side; at scale 0.85 a
            // 1000x2000 page gives horzMargin 75 and vertMargin 150.
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            if (position < 0) {
                // Pages left of centre shift by horzMargin - vertMargin / 2 and the others by
                // vertMargin / 2 - horzMargin; with the numbers above that is 0 and 0.
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            // Alpha maps scale 0.85..1 linearly onto 0.5..1, so scale 0.925 gives alpha 0.75.
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            view.alpha = (MIN_ALPHA + ((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)))
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
        }
    }
}
