package com.obvevex.photos.new_photos_trigger.receiver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.new_photos_trigger.NewItemsHelper;

/**
 * Runs when MediaStore's image table changes (the content trigger MyApplication schedules). Each
 * changed item is handed to NewItemsHelper, which works on its own in the background. A content
 * trigger fires once only, so the job schedules itself again each time.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class MediaContentJob extends JobService {
    private static final String TAG = "MediaContentJob";

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        // Null when too many items changed at once; then there is no single new photo to handle.
        Uri[] uris = params.getTriggeredContentUris();
        if (uris != null) {
            for (Uri uri : uris) {
                // Only rows (".../media/<id>"), not the table itself.
                String lastSegment = uri.getLastPathSegment();
                if (lastSegment != null && TextUtils.isDigitsOnly(lastSegment)) {
                    Log.d(TAG, String.format("Changed: %s", uri));
                    NewItemsHelper.handleNewItem(context, uri);
                }
            }
        } else {
            Log.d(TAG, "Triggered without URIs");
        }

        MyApplication.scheduleMediaContentJob(context);
        // Nothing left running for this job: NewItemsHelper does its work on its own.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
