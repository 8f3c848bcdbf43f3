/*
 * Saves the cached media item list on a GlobalScope coroutine, so the caller never waits for the
 * save.
 */
package com.obvevex.photos.data.loader.provider

import com.obvevex.photos.data.holder.DataHolderSingleton
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MediaItemListCacheHelper2 {
    @JvmStatic
    fun saveCachedMediaItemArrayListAsync() {
        GlobalScope.launch {
            // The list is copied inside the coroutine, so the save sees the contents as they are
            // when the coroutine runs, not when this method is called.
            MediaItemListCacheHelper.saveCachedMediaItemArrayList(
                ArrayList(DataHolderSingleton.mediaDataArrayList),
                DataProviderSelectionDialogActivity.currentProviderMemoryCache
            )
        }
    }
}
