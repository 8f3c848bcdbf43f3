/*
 * Callback run when a loading task ends, told whether the content provider was used.
 */
package com.obvevex.photos.data.loader.utils;

public interface LoadingTaskFinishedListener {

    public void onTaskFinished(Boolean useContentProvider);
}
