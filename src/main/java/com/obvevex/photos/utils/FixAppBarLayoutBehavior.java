/*
 * App bar behaviour that runs the standard nested-scroll handling and then ends a fling on the
 * scrolling child once the app bar is fully expanded or fully collapsed. Both the pre-scroll and
 * the unconsumed-scroll callbacks feed the same check, using dy or dyUnconsumed as the direction.
 */
package com.obvevex.photos.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, appBarLayout, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        stopNestedScrollIfNeeded(dyUnconsumed, appBarLayout, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed, type);

        stopNestedScrollIfNeeded(dy, appBarLayout, target, type);
    }

    /**
     * Stops a non-touch (fling) nested scroll once the app bar has reached its top or bottom limit.
     */
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout appBarLayout, View target, int type) {
        // Touch scrolls are left alone, and only the fling phase can be stopped.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currOffset = getTopAndBottomOffset();

            // An offset of 0 means fully expanded and -totalScrollRange means fully collapsed. For
            // example, with a range of 168, an offset of -168 and dy 20 stops the fling, while dy
            // -20 lets it continue.
            if ((dy < 0 && currOffset == 0) || (dy > 0 && currOffset == -appBarLayout.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
