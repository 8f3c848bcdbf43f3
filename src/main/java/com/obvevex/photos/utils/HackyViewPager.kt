/*
 * Guards ViewPager touch interception so that these two exception types from the base class end
 * the check instead of propagating. Any other exception still propagates.
 */
package com.obvevex.photos.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that ignores exceptions thrown while intercepting touch events.
 */
class HackyViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the event to the child views, as if the pager had not claimed the
        // gesture.
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: ArrayIndexOutOfBoundsException) {
            false
        }
    }
}
