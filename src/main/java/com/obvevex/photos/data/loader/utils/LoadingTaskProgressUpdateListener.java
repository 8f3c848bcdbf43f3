/*
 * Callback for loading progress per provider: current of all, and items loaded.
 */
package com.obvevex.photos.data.loader.utils;

public interface LoadingTaskProgressUpdateListener {

    void onProgressUpdate(Byte provider, int current, int all, int itemsLoaded);
}
