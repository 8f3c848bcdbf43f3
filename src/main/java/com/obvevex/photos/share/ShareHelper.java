/*
 * Builds and launches the system share chooser for one or several media items. When the local
 * content provider is selected, the items are sent as stream URIs with a MIME type; otherwise
 * their URIs are sent as plain text, one per line.
 */
package com.obvevex.photos.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;

import java.util.ArrayList;

public class ShareHelper {

    private static Intent getSingleShareIntent(Context context, MediaItem mediaItem) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            share.setType(mediaItem.getMimeType(context));
            share.putExtra(Intent.EXTRA_STREAM, mediaItem.getUri());
        }
        else {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, mediaItem.getUri().toString());
        }
        return share;
    }

    public static void onSingleShareAction(Activity activity, MediaItem mediaItem) {
        // Request code 0 marks a single share, and the multiple share uses 1.
        activity.startActivityForResult(Intent.createChooser(getSingleShareIntent(activity, mediaItem), activity.getString(R.string.action_share)), 0);
    }

    private static Intent getMultipleShareIntent(Context context, ArrayList<MediaItem> mediaItems) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            uris.add(item.getUri());
        }

        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            if (mediaItems.size() == 0 || mediaItems.size() > 1)
                share.setType("image/*");
            else
                share.setType(mediaItems.get(0).getMimeType(context));
            share.putExtra(Intent.EXTRA_STREAM, uris);
        }
        else {
            share.setType("text/plain");
            StringBuilder text = new StringBuilder();
            for (Uri uri: uris) {
                // Every URI is followed by a newline, so two items give "uri1\nuri2\n" with a
                // trailing line break.
                text.append(uri.toString()).append("\n");
            }
            share.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        return share;
    }

    public static void onMultipleShareAction(Activity activity, ArrayList<MediaItem> mediaItems) {
        activity.startActivityForResult(Intent.createChooser(getMultipleShareIntent(activity, mediaItems), activity.getString(R.string.action_share)), 1);
    }
}
