/*
 * Work that the progress dialog runs off the UI thread, then on it.
 */
package com.obvevex.photos.utils.generic_progress_dialog

interface ProgressExecutor {
    fun execute(d: GenericProgressDialogAsyncTask)
    fun postExecuteUIThread(d: GenericProgressDialogAsyncTask)
}
