/*
 * Static checks on shared loading-task status fields decide whether background loading has
 * finished. Which tasks count depends on the current data provider: the file metadata task for
 * local storage, the Dropbox metadata task for Dropbox, or otherwise the media loading task held
 * by the main activity singleton. Statuses are compared as the strings "Running" and "Finished".
 * showDialog opens a ProcsDialog for the given activity.
 */
package com.obvevex.photos.dialogs.procs_dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.data.loader.common_sub.GeoResolverLoadingTask;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.sub.DropboxMetadataLoadingTask;
import com.obvevex.photos.data.loader.provider.local_storage.sub.FileMetadataLoadingTask;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;

public class BackgroundProcSupervisorHelper {

    public static void showDialog(AppCompatActivity scope) {

        new ProcsDialog(scope);

    }


    /**
     * @return true if ready
     */
    public static boolean areDone(Context context) {

            // The local-provider flag is tested first, so it takes precedence even when the cached
            // provider name is "Dropbox". The geo resolver task counts in every branch.
            if(DataProviderSelectionDialogActivity.isLocalContentProvider){
                return
                   !(FileMetadataLoadingTask.mStatus.equals("Running") || GeoResolverLoadingTask.mStatus.equals("Running"));
            }
            else if(DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Dropbox")){
                return
                        !(DropboxMetadataLoadingTask.mStatus.equals("Running") || GeoResolverLoadingTask.mStatus.equals("Running"));
            }
            else
            {
                // Equivalent to areMediaLoadersDone() being true while the geo resolver is not
                // running.
                return !(!areMediaLoadersDone() || GeoResolverLoadingTask.mStatus.equals("Running"));

            }

    }

    public static boolean areMediaLoadersDone() {
        // A missing activity, task or status counts as done, so no started media load means
        // nothing to wait for.
        if(MainAppActivity.singletone == null
            || MainAppActivity.singletone.mRunningMediaLoadingTask == null
            || MainAppActivity.singletone.mRunningMediaLoadingTask.mStatus == null
        ) return true;

        // Only "Finished" counts as done; "Running" or any other status means not done.
        return MainAppActivity.singletone.mRunningMediaLoadingTask.mStatus.equals("Finished");
    }

    public static boolean canHideMainLoadingIndicator() {
        // Unlike areDone, this ignores the geo resolver, and the media task blocks only while its
        // status is exactly "Running", whatever the provider is.
        if(MainAppActivity.singletone != null && MainAppActivity.singletone.mRunningMediaLoadingTask != null  && MainAppActivity.singletone.mRunningMediaLoadingTask.mStatus != null && MainAppActivity.singletone.mRunningMediaLoadingTask.mStatus.equals("Running")){
            return false;
        }
        if(DataProviderSelectionDialogActivity.isLocalContentProvider && FileMetadataLoadingTask.mStatus.equals("Running")){
            return false;
        }
        if(DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("Dropbox") && DropboxMetadataLoadingTask.mStatus.equals("Running")){
            return false;
        }

        return true;
    }

    public static boolean areMediaLoadersRunning() {

        // The null chain gives false here, the mirror of areMediaLoadersDone. A status that is
        // neither "Running" nor "Finished" makes both methods return false.
        if(MainAppActivity.singletone == null
                || MainAppActivity.singletone.mRunningMediaLoadingTask == null
                || MainAppActivity.singletone.mRunningMediaLoadingTask.mStatus == null
        ) return false;

        return MainAppActivity.singletone.mRunningMediaLoadingTask.mStatus.equals("Running");
    }

}
