/*
 * Bottom sheet that runs the HTML map exporter with map state handed over by newInstance, letting
 * the user choose between embedding the map in HTML and saving it. newInstance copies the cluster
 * settings, image width, items, camera, map type, heatmap radius and polyline color into plain
 * fields. The export button reads those fields when tapped, then closes the sheet. The fields are
 * not stored in the fragment arguments, so they exist only in the instance newInstance built.
 */
package com.obvevex.photos.dialogs.exporter_dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.google.android.gms.maps.model.CameraPosition;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exporter.OpenStreetMapHTMLExporter;

import java.util.ArrayList;

/**
 * A Fragment that appears as a bottom sheet for exporting the map.
 * get an instance of it by calling ExporterBSFragment.newInstance();
 */
public class ExporterBSFragment extends BaseBottomSheetDialogFragment
{

    /**
     * -1 marks an unset value; onCreateView treats any negative cluster size as having nothing to
     * export.
     */
    private int mCustomClusterSize = -1;
    private int mCustomClusterFrameSize = -1;
    private int mBestImageWidth = -1;
    private CameraPosition mCameraPosition;
    private ArrayList<MediaItem> mMediaItemArrayList;
    private String mMapType;
    private int mHeatmapRadius;
    private String mPolylineColor;

    /**
     * Use this factory function to build and get an ExporterBSFragment object.
     */
    public static ExporterBSFragment newInstance(int customClusterSize, int customClusterFrameSize, int bestImageWidth, ArrayList<MediaItem> mediaItemArrayList, CameraPosition cameraPosition, String mapType, int heatmapRadius, String polylineColor)
    {
        ExporterBSFragment f = new ExporterBSFragment();
        f.mCustomClusterSize = customClusterSize;
        f.mCustomClusterFrameSize = customClusterFrameSize;
        f.mBestImageWidth = bestImageWidth;
        f.mMediaItemArrayList = mediaItemArrayList;
        f.mCameraPosition = cameraPosition;
        f.mMapType = mapType;
        f.mHeatmapRadius = heatmapRadius;
        f.mPolylineColor = polylineColor;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.bs_dialog_exporter, container, false);
        // A sheet the system recreates through the no-argument constructor keeps the -1 default,
        // as does one given a negative size, and it closes itself instead of exporting.
        if (mCustomClusterSize < 0)
        {
            dismiss();
            return view;
        }

        Button openStreetMapRadioButton = view.findViewById(R.id.openStreetMapRadioButton);
        final RadioButton embeddedRadioButton = view.findViewById(R.id.embeddedInHTML);

        openStreetMapRadioButton.setOnClickListener(v ->
        {
            // The mode is read at tap time: a checked embedded button gives "EMBEDDED", otherwise
            // "SAVE".
            OpenStreetMapHTMLExporter osm = new OpenStreetMapHTMLExporter(mActivity, mCustomClusterSize, mCustomClusterFrameSize, mBestImageWidth, embeddedRadioButton.isChecked() ? "EMBEDDED" : "SAVE");
            osm.doIt(mActivity, mMediaItemArrayList, mCameraPosition, mMapType, mHeatmapRadius, mPolylineColor);
            dismiss();

        });
        return view;
    }

}
