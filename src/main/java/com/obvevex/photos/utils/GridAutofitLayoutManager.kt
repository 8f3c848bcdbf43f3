/*
 * Supplies a grid layout manager whose span count is recomputed whenever the view's size changes.
 * The count is the padded width, or the height in horizontal orientation, divided by a fixed
 * column width.
 */
package com.obvevex.photos.utils

import android.content.Context
import android.util.TypedValue
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvevex.photos.MyApplication

/**
 * A [GridLayoutManager] that automatically computes how many columns (spans) it
 * may fit, according to the specified column width.
 */
class GridAutofitLayoutManager : GridLayoutManager {
    private var mColumnWidth = 0
    private var mLastWidth = 0
    private var mLastHeight = 0

    /**
     * A positive columnWidthDp is truncated and used as is; otherwise columnWidth is converted
     * from dp to pixels. With both defaults the width is not positive, so onLayoutChildren keeps
     * the initial span count of 1.
     */
    constructor(context: Context, columnWidth: Int = -1, columnWidthDp: Float = -1f) : super(context, 1) {
        mColumnWidth = if (columnWidthDp > 0)
            columnWidthDp.toInt()
        else
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                columnWidth.toFloat(),
                context.resources.displayMetrics
            ).toInt()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val width = width
        val height = height

        // calculate only when necessary
        if (mColumnWidth > 0 && width > 0 && height > 0 && (mLastWidth != width || mLastHeight != height)) {
            val totalSpace =
                if (orientation == RecyclerView.VERTICAL) width - paddingRight - paddingLeft else height - paddingTop - paddingBottom
            // For example, a width of 1080 px with no padding and 300 px columns gives 3 spans. A
            // space narrower than one column still gets 1 span.
            spanCount = (totalSpace / mColumnWidth).coerceAtLeast(1)
        }

        // Stored even when no recalculation ran, so an unchanged size skips the work on the next
        // pass.
        mLastWidth = width
        mLastHeight = height
        // Exceptions from the base layout are printed, not rethrown.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            MyApplication.printStackTrace(e)
        }
    }
}
