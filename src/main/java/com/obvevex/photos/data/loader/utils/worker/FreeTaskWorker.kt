/*
 * Runs a FreeTask-based job inside a WorkManager Worker and shows its progress as a cancellable
 * foreground notification. doWork registers the worker on the EventBus, calls the subclass's doIt,
 * then unregisters, so subclass subscriber methods receive the task's events only while doIt runs.
 * Those methods call progressUpdateEvent, which promotes the worker to a foreground service using
 * the title, id and channel from the abstract properties. Once doIt returns or WorkManager stops
 * the worker, mCancelRequestOrDone is raised and later progress events leave the notification
 * alone.
 */
package com.obvevex.photos.data.loader.utils.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.obvevex.photos.R

import org.greenrobot.eventbus.EventBus

abstract class FreeTaskWorker(
    context: Context,
    parameters: WorkerParameters
) :
    Worker(context, parameters) {

    /**
     * Once true, progressUpdateEvent ignores every later event; nothing sets it back to false.
     */
    protected var mCancelRequestOrDone = false
    protected var mFreeTaskForWorker: FreeTaskForWorker? = null

    //UI things:
    private val mNotificationManager: NotificationManager
    /**
     * Last percentage shown in the notification; -1 means none has been shown yet.
     */
    private var mLastPercentage: Int

    abstract var notificationTitleResId: Int
    abstract var notificationId: Int
    abstract var notificationChannelId: String
    abstract var notificationChannelName: String


    init {
        mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mLastPercentage=-1
    }


    override fun doWork(): Result {
        try {
            Log.d("FreeTaskWorker","register")
            // EventBus rejects registering an object that has no subscriber methods, so each
            // subclass needs at least one @Subscribe method.
            EventBus.getDefault().register(this)
            Log.d("FreeTaskWorker","Doing it...")
            doIt()
            mCancelRequestOrDone=true
            Log.d("FreeTaskWorker","Done it")
            EventBus.getDefault().unregister(this)
            Log.d("FreeTaskWorker","unregistered")
            Thread.sleep(1000)
            Log.d("FreeTaskWorker","success")
            return Result.success()

        } catch (e: Throwable) {
            Log.d("FreeTaskWorker","failure")
            return Result.failure()
        } finally {
            EventBus.getDefault().unregister(this)
            Log.d("FreeTaskWorker","finally (unregistered)")
        }
    }

    override fun onStopped() {
        Log.d("FreeTaskWorker","onStopped")
        mCancelRequestOrDone=true
        // The flag is raised before doOnStop so that progress posted while the task winds down no
        // longer updates the notification.
        doOnStop()
        super.onStopped()
    }

    abstract fun doOnStop()

    //abstract stuff:
    abstract fun doIt()

    //scheduling stuff:
    private fun createForegroundInfo(progress: Int, contentText: String): ForegroundInfo {
        // This PendingIntent can be used to cancel the Worker.
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(id)

        // NotificationChannel exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
        val notification = NotificationCompat.Builder(applicationContext, notificationChannelId)
            .setContentTitle(applicationContext.getString(notificationTitleResId))
            .setTicker(applicationContext.getString(notificationTitleResId))
            .setContentText(contentText)
            .setProgress(100, progress, false)
            .setSmallIcon(R.drawable.ic_notification_general)
            .setOngoing(true) // Add the cancel action to the notification which can
            // be used to cancel the worker
            .addAction(
                android.R.drawable.ic_delete,
                applicationContext.getString(android.R.string.cancel),
                intent
            )
            .build()
        Log.d("FreeTaskWorker","Foreground Info created")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(notificationId, notification)
        }
    }

    private fun createChannel() {
        // Create a Notification channel
        val name: CharSequence =
            notificationChannelName
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(notificationChannelId, name, importance)
        mNotificationManager.createNotificationChannel(mChannel)
    }

    //background stuff
    protected fun progressUpdateEvent(percentage: Int, number:Int, count:Int) {
        if (!mCancelRequestOrDone) {
            // Example: events at 5, 5 and 6 percent give two notification updates, one for 5 and
            // one for 6.
            if (mLastPercentage == -1 || mLastPercentage != percentage) {
                mLastPercentage = percentage
                // get() blocks the thread that posted the event until WorkManager has applied the
                // foreground info.
                setForegroundAsync(createForegroundInfo(percentage, "$percentage% ($number/$count)")).get()
            }
        }
    }


    protected fun finishedUpdateEvent() {
    }
}
