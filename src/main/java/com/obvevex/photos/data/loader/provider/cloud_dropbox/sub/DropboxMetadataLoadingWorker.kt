/*
 * Runs the Dropbox metadata loading task as a foreground WorkManager job on notification channel
 * DROPBOX_METADATA with notification id 1, using the access token passed in the input data under
 * "accessToken". The base worker registers this object on the EventBus before calling doIt, so the
 * subscribers below turn the task's progress events into notification updates. When WorkManager
 * stops the worker, the stop reaches the task through the static stopIfRunning call.
 */
package com.obvevex.photos.data.loader.provider.cloud_dropbox.sub

import android.content.Context
import android.util.Log

import androidx.work.WorkerParameters

import com.obvevex.photos.R
import com.obvevex.photos.data.loader.utils.worker.FreeTaskWorker
import com.obvevex.photos.events.DropboxMetadataLoadingTaskFinishedEvent
import com.obvevex.photos.events.DropboxMetadataLoadingTaskProgressUpdateEvent
import com.obvevex.photos.events.UpdateLoadingIndicatorEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DropboxMetadataLoadingWorker(context: Context, parameters: WorkerParameters) :
    FreeTaskWorker(context, parameters) {

    override var notificationTitleResId = R.string.loading_metadata
    override var notificationId = 1
    override var notificationChannelId = "DROPBOX_METADATA"
    override var notificationChannelName = "Dropbox Metadata"

    override fun doOnStop() {
        Log.d("DropboxMetadataLoadingW", "onStopped")
        DropboxMetadataLoadingTask.stopIfRunning()
        mCancelRequestOrDone=true
    }

    override fun doIt() {

        // A missing token throws here, and doWork catches it and returns a failed result.
        val dropboxAccessToken = inputData.getString("accessToken")!!

        // When this returns null, no task runs and doWork still reports success.
        val task: DropboxMetadataLoadingTask? = DropboxMetadataLoadingTask.getForRunIfNotRunning(dropboxAccessToken)
        if (task != null) {
            EventBus.getDefault().post(UpdateLoadingIndicatorEvent())
            mFreeTaskForWorker = task
            mFreeTaskForWorker!!.run()
        }
    }

    @Subscribe
    fun onEvent(event: DropboxMetadataLoadingTaskProgressUpdateEvent) {
        progressUpdateEvent(event.percentage, event.number, event.count)
    }

    @Subscribe
    fun onEvent(event:DropboxMetadataLoadingTaskFinishedEvent) {
        finishedUpdateEvent()
    }
}
