/*
 * Starts saving the given location history data lists on a background coroutine so the caller
 * returns at once, leaving the save to LocationHistoryCacheHelper.
 */
package com.obvevex.photos.location_history

import kotlin.jvm.JvmStatic
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("unused")
object LocationHistoryCacheHelper2 {
    @JvmStatic
    fun saveCachedLocationHistoryDataListsAsync(locationHistoryDataLists: LocationHistoryDataLists) {
        GlobalScope.launch {  LocationHistoryCacheHelper.saveCachedLocationHistoryDataLists(locationHistoryDataLists) }
    }

}
