/*
 * Base for worker threads: subclasses must implement the cancelRequestDetected hook, and the
 * status strings are shared constants.
 */
package com.obvevex.photos.utils

abstract class FreeTask : Thread() {
    companion object {
        const val STATUS_FINISHED = "Finished"
        const val STATUS_CANCELED = "Canceled"
        const val STATUS_RUNNING = "Running"
        const val STATUS_NOT_STARTED = "Not started"
    }

    protected abstract fun cancelRequestDetected()
}
