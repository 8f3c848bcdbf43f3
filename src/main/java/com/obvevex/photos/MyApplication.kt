/*
 * Sets up process-wide state when the app starts: a disk-only bitmap cache, locale-based
 * relative-time messages, a notification channel, a watcher for new picture files and a
 * content-triggered job on the image store. The companion keeps these in static fields reached
 * through get(), which depends on instance being set when this object is constructed. Every toast
 * helper ends in _toastSomething, which posts to the main looper, cancels the previous toast, logs
 * by type and keeps the new toast so the next call can cancel it. Most setup steps catch
 * exceptions and log their stack traces instead of failing startup.
 */
package com.obvevex.photos

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.github.marlonlom.utilities.timeago.TimeAgoMessages
import com.obvevex.photos.new_photos_trigger.receiver.MediaContentJob
import com.obvevex.photos.new_photos_trigger.receiver.NewPictureFileObserver
import com.obvevex.photos.utils.LogUtil
import com.obvevex.photos.utils.disk_cache.BitmapLruCache

import es.dmoral.toasty.Toasty

import java.io.PrintWriter
import java.io.StringWriter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyApplication : MultiDexApplication() {

    private var newPictureFileObserver: NewPictureFileObserver? = null

    /**
     * Assigning here lets get() return this object from construction onward, before onCreate has
     * run.
     */
    init {
        instance = this
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        // The memory cache is disabled, so bitmaps are kept only on disk under cacheDir; reading
        // this lateinit field before onCreate reaches this line throws.
        bitmapLruCache = BitmapLruCache.Builder(this)
            .setDiskCacheEnabled(true)
            .setDiskCacheLocation(cacheDir)
            .setMemoryCacheEnabled(false)
            .setRecyclePolicy(BitmapLruCache.RecyclePolicy.ALWAYS)
            .build()

        // timeAgoMessages is assigned only on API 24 and above, where configuration.locales
        // exists; on older devices, or if building fails, reading this lateinit field throws
        // UninitializedPropertyAccessException.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                timeAgoMessages = TimeAgoMessages.Builder()
                    .withLocale(
                        resources.configuration.locales.get(0)
                    )
                    .build()
            }
        } catch (e: Exception) {
            printStackTrace(e)
        }

        // The channel and the observer are set up on a background coroutine, so onCreate returns
        // without waiting and newPictureFileObserver can still be null afterwards.
        GlobalScope.launch {

            Log.d("MyApplication", "Initialising notification channels...")
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel again with the same id on a later start does not add a
                    // second channel.
                    val channel = NotificationChannel(
                        "MISSING_LOCATION",
                        "Missing Location in new photos",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    val notificationManager =
                        getSystemService(NotificationManager::class.java)
                    notificationManager?.createNotificationChannel(channel)
                }
            } catch (e: Exception) {
                printStackTrace(e)
            }

            Log.d("MyApplication", "Initialising new photo file observer...")
            try {
                newPictureFileObserver = NewPictureFileObserver()
                newPictureFileObserver!!.start()
            } catch (e: Exception) {
                printStackTrace(e)
            }
        }

        Log.d("MyApplication", "Initialising new photo job...")
        // Trigger content URIs need API 24, so the job is only scheduled there, on the calling
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scheduleMediaContentJob(this)
        }
    }

    override fun onTerminate() {
        // Stops the observer only if the coroutine got as far as creating it; a failure in stop is
        // logged, not thrown.
        newPictureFileObserver?.let { observer ->
            try {
                observer.stop()
            } catch (e: Exception) {
                printStackTrace(e)
            }
        }
        super.onTerminate()
    }

    companion object {
        lateinit var bitmapLruCache: BitmapLruCache
        private var instance: MyApplication? = null
        lateinit var timeAgoMessages: TimeAgoMessages

        @JvmField
        var uiInForeground = false

        @JvmStatic
        fun get(): MyApplication {
            // The cast throws if instance is still null.
            return instance as MyApplication
        }

        @JvmStatic
        fun getLocalizedMessage(e: Exception): String {
            // message is kept as a fallback in case localizedMessage throws; if both are null,
            // toString gives, for example, just the exception's class name.
            var s: String? = e.message
            try {
                s = e.localizedMessage
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            }

            return s ?: e.toString()
        }

        /** the last shown toast, cancelled by cancelToastIfNeeded()
         */
        private var lastToast: Toast? = null

        @JvmStatic
        fun cancelToastIfNeeded() {
            // lastToast is not cleared after cancel, so later calls cancel the same toast again,
            // and any exception from cancel is ignored.
            if (lastToast != null) {
                try {
                    lastToast!!.cancel()
                } catch (ignored: Exception) {
                    // ignored
                }
            }
        }

        @JvmStatic
        fun toastSomething(textId: Int, type: String) {
            val toastText = get().getString(textId)
            toastSomething(toastText, type)
        }


        @JvmStatic
        fun printStackTrace(exception: Exception) {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            exception.printStackTrace(pw)
            // The whole trace is collected into one string so LogUtil.ex gets it as a single
            // message.
            LogUtil.ex("Toast", sw.toString())
        }

        @JvmStatic
        fun toastSomething(e: Exception) {
            printStackTrace(e)
            toastSomething(getLocalizedMessage(e), "error")
        }

        @JvmStatic
        fun toastSomething(text: String, type: String) {
            // 1 and 0 match Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
            _toastSomething(text, type, 1)
        }

        @JvmStatic
        fun toastSomethingShort(text: String, type: String) {
            _toastSomething(text, type, 0)
        }

        /**
         * Logs at once on the caller's thread, then posts the toast to the main looper, so callers
         * may be on any thread; a type other than the four listed only cancels the previous toast
         * and shows nothing.
         */
        fun _toastSomething(text: String, type: String, duration: Int) {
            Log.d("MyApplication", "MyApplication: Toasting $type: $text")
            Handler(get().mainLooper).post {
                cancelToastIfNeeded()

                when (type) {
                    "success" -> {
                        LogUtil.s("Toast", text)
                        lastToast = Toasty.success(get(), text, duration, true)
                        lastToast!!.show()
                    }
                    "info" -> {
                        LogUtil.i("Toast", text)
                        lastToast = Toasty.info(get(), text, duration, true)
                        lastToast!!.show()
                    }
                    "error" -> {
                        LogUtil.e("Toast", text)
                        lastToast = Toasty.error(get(), text, duration, true)
                        lastToast!!.show()
                    }
                    "warning" -> {
                        LogUtil.w("Toast", text)
                        lastToast = Toasty.warning(get(), text, duration, true)
                        lastToast!!.show()
                    }
                }
            }
        }

        @JvmStatic
        fun toastSomethingShort(textId: Int, type: String) {
            val toastText = get().getString(textId)
            toastSomethingShort(toastText, type)
        }

        @JvmStatic
        fun scheduleMediaContentJob(context: Context) {
            try {
                val jobScheduler =
                    context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                // WorkManager's JobScheduler jobs take ids from 0 upwards: one with this id would replace this job
                val jobInfoBuilder =
                    JobInfo.Builder(Int.MAX_VALUE, ComponentName(context, MediaContentJob::class.java))
                // FLAG_NOTIFY_FOR_DESCENDANTS makes changes to URIs under the images collection,
                // such as single items, trigger the job too.
                jobInfoBuilder.addTriggerContentUri(
                    JobInfo.TriggerContentUri(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
                    )
                )
                // A content-triggered job runs once per schedule, so it has to be scheduled again
                // to keep watching; scheduling with the same id replaces a pending one.
                jobScheduler.schedule(jobInfoBuilder.build())
            } catch (e: Exception) {
                // A scheduling failure is logged with its stack trace and shown as an error toast.
                toastSomething(e)
            }

        }
    }
}
