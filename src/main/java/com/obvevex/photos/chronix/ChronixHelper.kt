/*
 * Builds a row of date chips for a media list. A background coroutine sorts items into today,
 * yesterday, this week, last week, this month and one bucket per year. The main thread then adds
 * one fading-in chip for each non-empty bucket and shows or hides the enclosing scroll view.
 * Tapping a chip pushes a copy of that bucket into DataHolderSingleton and opens a subset preview
 * sorted by date. clearChipGroup removes the chips and hides the view.
 */
package com.obvevex.photos.chronix

import android.app.Activity
import android.view.View
import android.view.animation.AlphaAnimation
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.obvevex.photos.R
import com.obvevex.photos.data.holder.DataHolderSingleton
import com.obvevex.photos.data.model.MediaItem
import com.obvevex.photos.data.sort.MediaItemSorter
import com.obvevex.photos.subset.subset_preview.SubsetPreviewHelper
import com.obvevex.photos.utils.DateHelper
import com.obvevex.photos.utils.WindowHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ChronixHelper {

    @JvmStatic
    fun fillChipGroupAsync(activity: Activity, chipGroup: ChipGroup, mediaItemArrayList: CopyOnWriteArrayList<MediaItem?>, scrollView: View) {
        // Bucketing runs off the main thread. Views are only touched inside the
        // withContext(Dispatchers.Main) block below.
        GlobalScope.launch {
            // For Chronix
            val today = Calendar.getInstance()
            val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
            val lastWeek = (today.clone() as Calendar).apply { add(Calendar.WEEK_OF_YEAR, -1) }
            val todayList = ArrayList<MediaItem?>()
            val yesterdayList = ArrayList<MediaItem?>()
            val thisWeekList = ArrayList<MediaItem?>()
            val lastWeekList = ArrayList<MediaItem?>()
            val thisMonthList = ArrayList<MediaItem?>()
            // Years in descending order
            val sortedYears = TreeMap<Int, ArrayList<MediaItem?>>(Comparator { o1, o2 -> o2.compareTo(o1) })
            // Filter List
            for (mn in mediaItemArrayList) {
                if (null == mn) continue
                val mnCalendar = mn.dateTaken
                // Items without a dateTaken are skipped and appear in no chip.
                mnCalendar?.let {
                    // The checks are independent, so one item can land in several buckets. For
                    // example, a photo taken today is also in this week, this month and its year.
                    if (DateHelper.isSameDay(mnCalendar, today)) {
                        todayList.add(mn)
                    }
                    if (DateHelper.isSameDay(mnCalendar, yesterday)) {
                        yesterdayList.add(mn)
                    }
                    if (DateHelper.isSameWeek(mnCalendar, today)) {
                        thisWeekList.add(mn)
                    }
                    if (DateHelper.isSameWeek(mnCalendar, lastWeek)) {
                        lastWeekList.add(mn)
                    }
                    if (DateHelper.isSameMonth(mnCalendar, today)) {
                        thisMonthList.add(mn)
                    }
                    val mnCal = mnCalendar.get(Calendar.YEAR)
                    // Creates the year's list the first time that year is seen. The reversed
                    // comparator puts larger years first, so the newest year's chip comes first.
                    if (!sortedYears.containsKey(mnCal)) sortedYears[mnCal] = ArrayList()
                    sortedYears[mnCal]?.add(mn)
                }
            }
            // The five relative chips all use 0.9. Year chips start at 0.9 and each later year
            // drops by 0.05 while the value is above 0.6: 0.9, 0.85, 0.8 and so on, with the
            // oldest years settling near 0.6.
            var initialTransparency = 0.9f
            withContext(Dispatchers.Main) {
                addChipIfNotEmpty(activity, chipGroup, activity.getString(R.string.today), todayList, initialTransparency, scrollView)
                addChipIfNotEmpty(activity, chipGroup, activity.getString(R.string.yesterday), yesterdayList, initialTransparency, scrollView)
                addChipIfNotEmpty(activity, chipGroup, activity.getString(R.string.this_week), thisWeekList, initialTransparency, scrollView)
                addChipIfNotEmpty(activity, chipGroup, activity.getString(R.string.last_week), lastWeekList, initialTransparency, scrollView)
                addChipIfNotEmpty(activity, chipGroup, activity.getString(R.string.this_month), thisMonthList, initialTransparency, scrollView)
                for ((key, value) in sortedYears) {
                    addChipIfNotEmpty(activity, chipGroup, key.toString(), value, initialTransparency, scrollView)
                    if (initialTransparency > 0.6) initialTransparency -= 0.05f
                }
                // Every dated item also goes into a year bucket, so a non-empty year map matches
                // whether any chip was added at all.
                updateChronixVisibilityBecauseOfTouchEvents(sortedYears.size > 0, scrollView)
                return@withContext
            }
        }
    }

    @JvmStatic
    private fun addChipIfNotEmpty(activity: Activity, chipGroup: ChipGroup, title: String, mediaItemArrayList: ArrayList<MediaItem?>, alpha: Float, scrollView: View) {
        // Empty buckets get no chip, so the chip order stays fixed and gaps are simply skipped.
        if (mediaItemArrayList.size == 0) return
        val chip = Chip(activity)
        chip.text = title
        chip.isClickable = false
        chip.isCheckable = false
        chip.isFocusable = false
        chip.isCloseIconVisible = false
        chip.setOnClickListener {
            // The bucket is copied into a new CopyOnWriteArrayList, so the preview gets its own
            // list. The preview finds that list through the returned holder's id.
            val subsetPreviewActivity = DataHolderSingleton.pushNewDataHolder(MediaItemSorter.SortMode.DATE, CopyOnWriteArrayList(mediaItemArrayList))
            SubsetPreviewHelper.startActivity(activity, subsetPreviewActivity.id, title, true, "LATEST/SPLITSCREEN", WindowHelper.getPivots(chip))
        }
        chipGroup.addView(chip)
        // Fades from invisible to the given alpha over 500 ms. fillAfter keeps that alpha after
        // the animation ends instead of snapping back to full opacity.
        val fadeIn = AlphaAnimation(0f, alpha)
        fadeIn.duration = 500
        fadeIn.fillAfter = true
        chip.startAnimation(fadeIn)
    }

    @JvmStatic
    fun isVisible(chipGroup: ChipGroup): Boolean {
        return chipGroup.childCount > 0
    }

    @JvmStatic
    fun clearChipGroup(chipGroup: ChipGroup, scrollView: View) {
        if (isVisible(chipGroup)) {
            chipGroup.removeAllViews()
        }
        // The scroll view is hidden even when the group was already empty.
        updateChronixVisibilityBecauseOfTouchEvents(false, scrollView)
    }

    @JvmStatic
    fun updateChronixVisibilityBecauseOfTouchEvents(display: Boolean, scrollView: View) {
        // GONE rather than INVISIBLE, so the hidden row takes no layout space.
        scrollView.visibility = if (display) View.VISIBLE else View.GONE
    }
}
