/*
 * Reacts to a changed shared preference for the main activity. Unless the skip_prefs_trigger
 * preference is true, it removes the key from UserPreferencesHandler.CACHE, turns known keys into
 * EventBus events or a data reload, and then refreshes the drawer. Map display keys only post
 * their matching event, while the three folder and filter keys rebuild the main data.
 */
package com.obvevex.photos.preferences.handling

import android.content.Context
import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.MyApplication
import com.obvevex.photos.data.holder.DataHolderSingleton
import com.obvevex.photos.data.model.helper.CacheKeyHelper
import com.obvevex.photos.events.DataChangedEvent
import com.obvevex.photos.events.MagicDotsChangedEvent
import com.obvevex.photos.events.MapHeatmapSizeChangedEvent
import com.obvevex.photos.events.MapItemSizeChangedEvent
import com.obvevex.photos.events.MapItemStyleChangedEvent
import com.obvevex.photos.events.PathsModeChangedEvent
import com.obvevex.photos.events.ResetZoomEvent
import org.greenrobot.eventbus.EventBus

object ChangedHelper {
    @JvmStatic
    fun onSharedPreferenceChanged(mainApActivity: MainAppActivity, key: String) {
        // When this flag is true the method returns before doing anything else, so the cache entry
        // and the drawer are left untouched.
        val skipPrefs = UserPreferencesHandler.readValue(MyApplication.get() as Context, "skip_prefs_trigger") as Boolean
        if (skipPrefs) {
            return
        }
        // Only the changed key's entry in UserPreferencesHandler.CACHE is removed; all other
        // entries stay.
        if (key in UserPreferencesHandler.CACHE.keys) {
            UserPreferencesHandler.CACHE.remove(key)
        }
        when (key) {
            "pref_magic_dots" -> {
                EventBus.getDefault().post(MagicDotsChangedEvent())
            }
            "pref_cache_by_title" -> {
                CacheKeyHelper.invalidateCacheByTitleMemoryCache()
            }
            "pref_folder_to_scan_local_storage", "pref_folder_to_scan", "pref_google_photos_filter" -> {
                // A running refresh is cancelled before the main list is reset. The new refresh
                // starts only after the zoom-reset and data-changed events have been posted.
                mainApActivity.cancelRefreshIfRunning()
                DataHolderSingleton.resetMainList()
                EventBus.getDefault().post(ResetZoomEvent())
                EventBus.getDefault().post(DataChangedEvent())
                mainApActivity.refreshManually()
            }
            "pref_map_paths_mode" -> {
                EventBus.getDefault().post(PathsModeChangedEvent())
            }
            "pref_map_heatmap_size" -> {
                EventBus.getDefault().post(MapHeatmapSizeChangedEvent())
            }
            "pref_map_item_style" -> {
                EventBus.getDefault().post(MapItemStyleChangedEvent())
            }
            "pref_map_item_size" -> {
                EventBus.getDefault().post(MapItemSizeChangedEvent())
            }
            "pref_map_never_cluster_diff_countries" -> {
                EventBus.getDefault().post(DataChangedEvent())
            }
        }

        // Runs for every change that was not skipped above, including keys that have no branch in
        // the when.
        mainApActivity.refreshDrawer()
    }
}
