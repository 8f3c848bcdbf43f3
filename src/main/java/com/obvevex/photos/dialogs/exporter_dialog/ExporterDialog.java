/*
 * Opens the export bottom sheet over the given activity by building it with newInstance and
 * showing it through the activity's support fragment manager under the tag "ExporterBSFragment".
 * Nothing else is kept, so the constructed object can be discarded.
 */
package com.obvevex.photos.dialogs.exporter_dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.CameraPosition;
import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;

/**
 * Shows the ExporterBSFragment bottom sheet.
 */
public class ExporterDialog
{

    public ExporterDialog(AppCompatActivity activity, int customClusterSize, int customClusterFrameSize, int bestImageWidth, ArrayList<MediaItem> mediaItemArrayList, CameraPosition cameraPosition, String mapType, int heatmapRadius, String polylineColor)
    {
        ExporterBSFragment.newInstance(customClusterSize, customClusterFrameSize, bestImageWidth, mediaItemArrayList, cameraPosition, mapType, heatmapRadius, polylineColor).show(activity.getSupportFragmentManager(), "ExporterBSFragment");
    }

}
