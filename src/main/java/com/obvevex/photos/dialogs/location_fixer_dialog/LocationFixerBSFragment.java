/*
 * Bottom sheet that proposes two locations for one media item, each on its own map: the position
 * of the nearest tagged photo and the device's last known location, plus an option to pick a place
 * by hand. It starts both LocationFixer lookups from onCreateView and receives their results as
 * their listener. Each result that carries a position fills its map and enables the matching
 * accept button, which saves that position through DetailsAppActivity.setPosition with dismiss as
 * its callback. Errors and a denied permission only show a toast, leaving the affected button
 * disabled.
 */
package com.obvevex.photos.dialogs.location_fixer_dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

public class LocationFixerBSFragment extends BaseBottomSheetDialogFragment implements INearestPhotoPositionDeterminedListener, ILastPositionDeterminedListener {

    public int mMediaItemHash;
    /**
     * Set only by newInstance; both lookups match the media item by this name.
     */
    public String mMediaItemName;
    /**
     * Used to build the item from its file when the name is not in the shared list.
     */
    public String mMediaItemPath;

    private TextView mCurrentItemTextView;
    private TextView mNearestItemTextView;
    /**
     * The resolved item, set by whichever lookup calls back; both accept buttons and the custom
     * pick use it.
     */
    private MediaItem mMediaItem;

    private View mAcceptNearestPhotoButton;
    private View mAcceptLastKnownButton;

    public static LocationFixerBSFragment newInstance(int mediaItemHash, String mediaItemName, String mediaItemPath) {
        LocationFixerBSFragment nameSortingBSFragmentInstance = new LocationFixerBSFragment();
        nameSortingBSFragmentInstance.mMediaItemHash = mediaItemHash;
        nameSortingBSFragmentInstance.mMediaItemName = mediaItemName;
        nameSortingBSFragmentInstance.mMediaItemPath = mediaItemPath;
        return nameSortingBSFragmentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.bs_dialog_location_fixer, container, false);
        // Without the fields from newInstance, as when the system recreates the fragment through
        // its empty constructor, the sheet closes at once.
        if(mMediaItemName == null){
            dismiss();
            return view;
        }

        mCurrentItemTextView = view.findViewById(R.id.currentItemTextView);
        mNearestItemTextView = view.findViewById(R.id.nearestItemTextView);

        mAcceptNearestPhotoButton = view.findViewById(R.id.acceptNearestPhotoButton);
        mAcceptLastKnownButton = view.findViewById(R.id.acceptLastKnownButton);
        View pickCustomLocationView = view.findViewById(R.id.pickCustomLocation);

        // Each button stays disabled until its lookup delivers a position, so a click always has
        // one to save.
        mAcceptNearestPhotoButton.setEnabled(false);
        mAcceptLastKnownButton.setEnabled(false);

        // The views are looked up first because the nearest-photo lookup calls back before it
        // returns.
        try {
            LocationFixer.getNearestPhotoLocationByDate(mActivity, mMediaItemName, mMediaItemPath, this);
        }
        catch (Exception e){
            MyApplication.toastSomething(e);
        }
        try {
            // The last-known result normally arrives later from a location Task, while a denied
            // permission or an error calls back right away.
            LocationFixer.getLastKnownPosition(mActivity, mMediaItemName, mMediaItemPath, this);
        }
        catch (Exception e){
            MyApplication.toastSomething(e);
        }

        pickCustomLocationView.setOnClickListener(view1 -> {
            try {
                // Starts the picker at the item's position if a lookup has already supplied the
                // item, and otherwise with no position.
                DetailsAppActivity.openPlacePicker(mActivity, mMediaItem != null ? mMediaItem.getPosition() : null);
                dismiss();
            }
            catch (Exception e){
                MyApplication.toastSomething(e);
            }
        });

        return view;
    }

    @Override
    public void nearestPositionDetermined(final MediaItem _mediaItem, final MediaItem nearestItem) {
        mMediaItem = _mediaItem;
        this.loadIntoMapFragment(R.id.mapNearestPhotoPosition, nearestItem.getPosition(), "best");
        if(_mediaItem != null)
            mCurrentItemTextView.setText(DateTimeFormatter.getFormattedDateTime(_mediaItem.getDateTaken(), false));
        if(nearestItem != null)
            mNearestItemTextView.setText(DateTimeFormatter.getFormattedDateTime(nearestItem.getDateTaken(), false));
        mAcceptNearestPhotoButton.setEnabled(true);
        // Saves the nearest photo's position onto mMediaItem, passing dismiss as the callback.
        mAcceptNearestPhotoButton.setOnClickListener(view -> {
            try {
                DetailsAppActivity.setPosition(mActivity, nearestItem.getPosition(), mMediaItem, ()-> dismiss(), new DataChangedEvent(true,false,true), true);
            }
            catch (Exception e){
                MyApplication.toastSomething(e);
            }
        });
    }

    @Override
    public void permissionDenied() {
        MyApplication.toastSomething(new Exception(getString(R.string.permission_denied)));
    }

    @Override
    public void error(Exception e) {
        MyApplication.toastSomething(e);
    }

    @Override
    public void lastPositionDetermined(MediaItem _mediaItem, final LatLng position) {
        // A null position leaves this map empty and its button disabled.
        if(position != null) {
            mMediaItem = _mediaItem;
            this.loadIntoMapFragment(R.id.mapLastPosition, position, "last");
            mAcceptLastKnownButton.setEnabled(true);
            mAcceptLastKnownButton.setOnClickListener(view -> {
                try {
                    DetailsAppActivity.setPosition(mActivity, position, mMediaItem, ()-> dismiss(), new DataChangedEvent(true,false,true), true);
                }
                catch (Exception e){
                    MyApplication.toastSomething(e);
                }
            });
        }
    }

    private void loadIntoMapFragment(int id, LatLng position, String debugText) {
        // Map fragments are looked up in the child fragment manager; if none has this id, nothing
        // is shown.
        SupportMapFragment supportMapFragment=(SupportMapFragment) getChildFragmentManager().findFragmentById(id);
        if(supportMapFragment!=null){
            // Once the map is ready, it adds a marker titled with the item name and centres the
            // camera on it, and a tap on the map opens the place picker at that position.
            supportMapFragment.getMapAsync(googleMap -> {
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                if (position != null) {
                    googleMap.addMarker(new MarkerOptions().position(position)).setTitle(mMediaItemName);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    googleMap.setOnMapClickListener(latLng -> DetailsAppActivity.openPlacePicker(mActivity, position));
                }
                else
                {
                    MyApplication.toastSomething("No " + debugText + " position found", "warning");
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // After the view is gone, removes any map fragments with these ids from the fragment
        // manager, committing one transaction per map. Failures are only logged.
        super.onDestroyView();
        try {
            SupportMapFragment mapFragment1 = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapNearestPhotoPosition));
            if (mapFragment1 != null)
                getFragmentManager().beginTransaction().remove(mapFragment1).commit();

            SupportMapFragment mapFragment2 = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapLastPosition));
            if (mapFragment2 != null)
                getFragmentManager().beginTransaction().remove(mapFragment2).commit();
        }
        catch (Exception e){
            MyApplication.printStackTrace(e);
        }
    }
}
