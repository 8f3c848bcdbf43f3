/*
 * Shows a media item's info list from InfoDialogAdapter with an OK button. When the local content
 * provider is selected, it also adds a button that loads and lists every EXIF tag of the item.
 * Loading runs in a GenericProgressDialogAsyncTask: execute fetches the metadata, and
 * postExecuteUIThread shows it in a second dialog. From there the user can copy the tags into a
 * static slot and paste them into another item, which writes them through MediaItemOperations and
 * posts a DataChangedEvent.
 */
package com.obvevex.photos.dialogs.file_info_dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;

import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.greenrobot.eventbus.EventBus;

/**
 * This dialog will show a detailed list with image information
 */
public class InfoDialogBuilder
{

    /**
     * Static, so tags copied in one item's dialog stay available to later dialogs for other items
     * until replaced. Null means nothing has been copied.
     */
    private static TiffImageMetadata copiedExif;

    public InfoDialogBuilder(final Context context, final MediaItem mediaItem)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setAdapter(new InfoDialogAdapter(context, mediaItem), null);
        builder.setTitle(R.string.action_info);
        builder.setPositiveButton(android.R.string.ok, null);

        if (DataProviderSelectionDialogActivity.isLocalContentProvider)
        {
            addShowAllEXIFInformation(context, mediaItem, builder);
        }

        builder.show();
    }

    private void addShowAllEXIFInformation(final Context context, final MediaItem mediaItem, MaterialAlertDialogBuilder builder)
    {
        // A one-element array lets the anonymous executor store the result while the captured
        // variable stays final. It carries the metadata from execute to postExecuteUIThread.
        final TiffImageMetadata[] exif = {null};
        // The context is cast to Activity for the progress task, so the dialog must be built from
        // an Activity. Each tap starts a new load.
        builder.setNeutralButton(R.string.action_show_all_exif, (dialog, which) -> new GenericProgressDialogAsyncTask((Activity) context, R.string.loading, mediaItem.getName(), 0, true, new ProgressExecutor()
        {

            @Override
            public void execute(GenericProgressDialogAsyncTask asyncTask)
            {
                try
                {
                    // On failure a toast is shown and exif[0] stays null.
                    exif[0] = ExifHelper.getExif(context, mediaItem);
                }
                catch (Exception ex)
                {
                    MyApplication.toastSomething(ex);
                }
            }

            @Override
            public void postExecuteUIThread(GenericProgressDialogAsyncTask asyncTask)
            {
                // A canceled load shows no dialog.
                if (asyncTask.canceled)
                {
                    return;
                }

                // Each item's text is logged and appended with a CRLF; if no metadata was read,
                // the message is empty.
                String allexif = "";
                if (exif[0] != null)
                {
                    for (final ImageMetadata.ImageMetadataItem x : exif[0].getItems())
                    {
                        Log.d("LEVLOG", x.toString());
                        allexif += x.toString();
                        allexif += "\r\n";
                    }
                }

                MaterialAlertDialogBuilder exifbuilder = new MaterialAlertDialogBuilder(context);
                exifbuilder.setTitle(mediaItem.getName());
                exifbuilder.setMessage(allexif);
                exifbuilder.setPositiveButton(android.R.string.ok, null);
                exifbuilder.setNeutralButton("Copy", (dialog, which) ->
                {
                    try
                    {
                        // Copying after a failed read stores null, so a later Paste reports that
                        // nothing was copied.
                        copiedExif = exif[0];
                        MyApplication.toastSomething("Exif information copied from media item", "success");
                    }
                    catch (Exception ex)
                    {
                        MyApplication.toastSomething(ex);
                    }
                });
                exifbuilder.setNegativeButton("Paste", (dialog, which) ->
                {
                    try
                    {
                        if (copiedExif == null)
                        {
                            MyApplication.toastSomething("Please first copy the exif information from another item", "error");
                        }
                        else
                        {
                            // Writes the copied tags into this item, then the event tells
                            // subscribers that data changed.
                            MediaItemOperations.setExifInformation(context, mediaItem, copiedExif);
                            MyApplication.toastSomething("Exif information pasted to media item", "success");
                            EventBus.getDefault().post(new DataChangedEvent(true, false, false));
                        }
                    }
                    catch (Exception ex)
                    {
                        MyApplication.toastSomething(ex);
                    }
                });
                exifbuilder.show();
            }
        }).start());
    }

}
