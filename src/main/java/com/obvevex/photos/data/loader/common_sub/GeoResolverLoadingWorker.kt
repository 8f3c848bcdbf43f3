/*
 * Runs the geo data loading task as a WorkManager worker, with its own notification title, channel
 * and id. It starts the task in doIt and stops it in doOnStop. Its EventBus handlers turn the
 * task's progress and finished events into the worker's progress and finish updates.
 */
package com.obvevex.photos.data.loader.common_sub

import android.content.Context
import android.util.Log

import androidx.annotation.StringRes
import androidx.work.WorkerParameters

import com.obvevex.photos.R
import com.obvevex.photos.data.loader.utils.worker.FreeTaskWorker
import com.obvevex.photos.events.GeoResolverFinishedEvent
import com.obvevex.photos.events.GeoResolverProgressUpdateEvent
import com.obvevex.photos.events.UpdateLoadingIndicatorEvent

import java.util.concurrent.ExecutionException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GeoResolverLoadingWorker(context: Context, parameters: WorkerParameters) :
    FreeTaskWorker(context, parameters) {

    @StringRes
    override var notificationTitleResId = R.string.loading_geo_data

    override var notificationChannelId = "GEO_RESOLVER"

    override var notificationChannelName = "Geo Resolver"

    override var notificationId = 2

    override fun doOnStop() {
        Log.d("GeoResolverLoadingW", "onStopped")
        GeoResolverLoadingTask.stopIfRunning()
        mCancelRequestOrDone = true
    }

    override fun doIt() {
        // The forceReload flag defaults to false when it is missing from the input data. If
        // getForRunIfNotRunning returns null, nothing is posted or run. Otherwise the loading
        // indicator is told to refresh, the task is kept in mFreeTaskForWorker and run inline, so
        // doIt returns only after run returns.
        GeoResolverLoadingTask.getForRunIfNotRunning(inputData.getBoolean("forceReload", false))
            ?.also {
                EventBus.getDefault().post(UpdateLoadingIndicatorEvent())
                mFreeTaskForWorker = it
                mFreeTaskForWorker!!.run()
            }
    }

    @Subscribe
    @Throws(InterruptedException::class, ExecutionException::class)
    fun onEvent(event: GeoResolverProgressUpdateEvent) {
        // Passes the task's percentage, number and count to progressUpdateEvent unchanged.
        progressUpdateEvent(
            event.percentage,
            event.number,
            event.count
        )
    }

    @Subscribe
    fun onEvent(event: GeoResolverFinishedEvent) {
        finishedUpdateEvent()
    }


}
