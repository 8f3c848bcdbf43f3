/*
 * Shows a modal progress dialog while a ProgressExecutor does its work off the UI thread. start
 * launches a GlobalScope coroutine, which posts the dialog build to the UI thread, calls execute
 * on the coroutine's own thread and calls done when execute returns. The work reports progress
 * through increaseCounter and can read canceled, which cancel sets. done dismisses the dialog on
 * the UI thread, calls postExecuteUIThread and drops the activity, executor and dialog references,
 * so a later done call does nothing.
 */
package com.obvevex.photos.utils.generic_progress_dialog

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvevex.photos.MyApplication
import com.obvevex.photos.R
import com.obvevex.photos.utils.CountHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// if count is 0 => just a loading dialog without % shown
class GenericProgressDialogAsyncTask(activity: Activity, titleResourceId: Int, body: String? = "", count: Int = 0, cancellable: Boolean, progressExecutor: ProgressExecutor){
    private var mActivity: Activity? = activity
    private var mBody: String? = body
    val mCount: Int = count
    private var mCancellable: Boolean = cancellable
    private var mProgressExecutor: ProgressExecutor? = progressExecutor

    /**
     * A slot the executor can fill for postExecuteUIThread to read; this class never reads or
     * writes it.
     */
    @JvmField
    var result: Any? = null
    private var mTitle: String = activity.getString(titleResourceId)
    var title: String
        get() = mTitle
        set(value) {
            mTitle = value
            // If the dialog does not exist yet, the new title is only stored, and _run uses it
            // when it builds the dialog.
            mActivity?.runOnUiThread { mDialog?.setTitle(mTitle) }
        }

    private var mDialog: AlertDialog? = null
    private var mProgressBar: ProgressBar? = null
    var mCounter = 0
        private set
    var mCounter2 = 0
        private set
    @JvmField
    var canceled = false

    private fun _run() {

        // The dialog build is posted to the UI thread, so execute below may start before mDialog
        // exists.
        mActivity!!.runOnUiThread {
            if (mActivity == null) return@runOnUiThread

            val builder: AlertDialog.Builder
            builder = try {
                MaterialAlertDialogBuilder(mActivity!!)
            } catch (e: Exception) {
                MyApplication.printStackTrace(e)
                AlertDialog.Builder(mActivity!!)
            }

            mProgressBar = ProgressBar(mActivity)

            val view: View
            // With count 10, the determinate layout's bar gets max 10 and each increaseCounter
            // call adds one; count 0 uses the indeterminate layout.
            if (mCount > 0) {
                view =  mActivity!!.layoutInflater.inflate(R.layout.dialog_generic_progress_det, null)
                mProgressBar = view.findViewById(R.id.dialogProgressBar)
                mProgressBar!!.max = mCount
            }
            else {
                view =  mActivity!!.layoutInflater.inflate(R.layout.dialog_generic_progress_indet, null)
                mProgressBar = view.findViewById(R.id.dialogProgressBar)
            }

            builder.setView(view)
            builder.setTitle(mTitle)
            builder.setMessage(mBody ?: CountHelper.getCountText(mCounter, mCount))
            builder.setCancelable(false)

            if (mCancellable) builder.setNegativeButton(android.R.string.cancel){_,_ -> cancel()}
            builder.setOnCancelListener { cancel() }

            mActivity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            mDialog = builder.create()
            mDialog!!.show()
        }


        mProgressExecutor!!.execute(this)

        done()
    }

    fun start() {
        GlobalScope.launch{
            _run()
        }
    }

    fun increaseCounter() {
        // Counting still happens before the dialog is shown, but those early steps do not reach
        // the bar.
        if (mCounter < mCount) mCounter++ else return

        if (mDialog != null) mActivity!!.runOnUiThread {
            mProgressBar!!.progress = mCounter
            mDialog?.setMessage(CountHelper.getCountText(mCounter, mCount))
        }
    }

    fun increaseCounter2() {
        if (mCounter2 < mCount) mCounter2++ else return
    }

    fun done() {
        if (mActivity != null) mActivity!!.runOnUiThread {
            // A failed dismissal is only logged, so the screen flag is still cleared and the
            // callback still runs.
            try {
                mDialog!!.dismiss()
            } catch (e: Exception) {
                MyApplication.printStackTrace(e)
            }
            mActivity?.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            mProgressExecutor?.postExecuteUIThread(this)
            _finalize()
        }
    }

    fun cancel() {
        // Only sets the flag and closes the dialog; execute keeps running unless it checks
        // canceled.
        canceled = true
        done()
    }

    private fun _finalize() {
        mActivity = null
        mProgressExecutor = null
        mDialog = null
    }
}
