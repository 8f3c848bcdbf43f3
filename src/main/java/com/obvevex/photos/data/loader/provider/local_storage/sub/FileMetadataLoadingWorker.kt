/*
 * Runs the local file metadata loading task as a foreground WorkManager job on notification
 * channel FILE_METADATA with notification id 3. doIt runs a task only when the task class hands
 * one out; otherwise doWork finishes at once with success. Because the base worker registers this
 * object on the EventBus before doIt, the task's progress events reach the subscribers below and
 * drive the notification, and a WorkManager stop is passed on through stopIfRunning.
 */
package com.obvevex.photos.data.loader.provider.local_storage.sub

import android.content.Context
import android.util.Log

import androidx.work.WorkerParameters

import com.obvevex.photos.R
import com.obvevex.photos.data.loader.utils.worker.FreeTaskWorker
import com.obvevex.photos.events.FileMetadataLoadingTaskFinishedEvent
import com.obvevex.photos.events.FileMetadataLoadingTaskProgressUpdateEvent
import com.obvevex.photos.events.UpdateLoadingIndicatorEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FileMetadataLoadingWorker(context: Context, parameters: WorkerParameters) :
    FreeTaskWorker(context, parameters) {

    override var notificationTitleResId = R.string.loading_metadata
    override var notificationId = 3
    override var notificationChannelId = "FILE_METADATA"
    override var notificationChannelName = "File Metadata"

    override fun doOnStop() {
        Log.d("FileMetadataLoadingW", "onStopped")
        FileMetadataLoadingTask.stopIfRunning()
        mCancelRequestOrDone=true
    }

    override fun doIt() {
        val task: FileMetadataLoadingTask? = FileMetadataLoadingTask.getForRunIfNotRunning()
        if (task != null) {
            EventBus.getDefault().post(UpdateLoadingIndicatorEvent())
            mFreeTaskForWorker = task
            mFreeTaskForWorker!!.run()
        }
    }

    @Subscribe
    fun onEvent(event: FileMetadataLoadingTaskProgressUpdateEvent) {
        progressUpdateEvent(event.percentage, event.number, event.count)
    }

    @Subscribe
    fun onEvent(event: FileMetadataLoadingTaskFinishedEvent) {
        finishedUpdateEvent()
    }
}
