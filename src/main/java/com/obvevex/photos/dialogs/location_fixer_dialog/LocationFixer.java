/*
 * Finds a location for a media item from one of two sources: the device's last known location from
 * the fused location client, or the position of the closest item in the shared media list that
 * already has one. Both lookups match the item by name in a copy of
 * DataHolderSingleton.mediaDataArrayList and report through listeners. The neighbour lookup calls
 * back before returning, while a granted device lookup answers from Task listeners. fixIt tries
 * the device location first and falls back to the neighbour, and _fixIt writes the chosen position
 * and posts a DataChangedEvent on the UI thread.
 */
package com.obvevex.photos.dialogs.location_fixer_dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.events.DataChangedEvent;
import com.obvevex.photos.utils.DateHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocationFixer {
    /**
     * Returns without any callback when no item has the given name or no tagged neighbour exists,
     * so the listener fires at most once and only with a non-null nearest item. Neighbours are
     * chosen by list position, taking the first tagged item after the target and the first one
     * before it. Time decides only between those two.
     */
    public static void getNearestPhotoLocationByDate(Context context, String targetMediaItem, String targetMediaItemPath, final INearestPhotoPositionDeterminedListener iNearestPhotoPositionDeterminedListener) throws Exception {
        Log.d("LocationFixer",String.format("Getting suggested location for media item with name %s...", targetMediaItem));
        // Works on a copy, so the indices found below stay valid for the rest of this method even
        // if the shared list changes.
        ArrayList<MediaItem> mediaItems = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
        Integer mediaItemIndex = null;
        for(int i=0;i<mediaItems.size();i++) {
            MediaItem mediaItem = mediaItems.get(i);
            // With duplicate names, the first match in list order is taken.
            if(mediaItem.getName().equals(targetMediaItem)) {
                mediaItemIndex = i;
                Log.d("LocationFixer",String.format("Item found in list at index %s",mediaItemIndex));
                break;
            }
        }
        if(mediaItemIndex == null)
        {
            Log.d("LocationFixer",String.format("Item with name %s not found!",targetMediaItem));
            return;
        }
        final MediaItem suggetsedMediaItem = mediaItems.get(mediaItemIndex);
        Log.d("LocationFixer",String.format("Looping over list beginning with index %s and trying to get position from previous items...",mediaItemIndex));
        // Holds the first item after the target, in list order, that has a position.
        MediaItem nextItemWithPosition = null;
        // Stops at the first item with a position. Running off the list end throws
        // IndexOutOfBoundsException, which ends the scan; with the target as the last item the
        // start index equals the size, so this scan finds nothing.
        for(int i=mediaItemIndex+1;i<mediaItems.size();i++)
        {
            try{
                MediaItem _mediaItem = mediaItems.get(i);
                LatLng position = _mediaItem.getPosition();
                if(position != null) {
                    nextItemWithPosition = _mediaItem;
                    Log.d("LocationFixer",String.format("Found next tagged item at index %s", i));
                    Log.d("LocationFixer",String.format("Location: %s",position));
                    break;
                }
            }
            catch (IndexOutOfBoundsException e){
                MyApplication.printStackTrace(e);
                break;
            }
        }
        Log.d("LocationFixer",String.format("Looping over list beginning with index %s and trying to get position from next items...",mediaItemIndex));
        // Holds the first item before the target, in list order, that has a position.
        MediaItem previousItemWithPosition = null;
        // Likewise, with the target at index 0 the start index is -1 and this scan finds
        // nothing.
        for(int i=mediaItemIndex-1;i>=0;i--)
        {
            try{
                MediaItem _mediaItem = mediaItems.get(i);
                LatLng position = _mediaItem.getPosition();
                if(position != null) {
                    previousItemWithPosition = _mediaItem;
                    Log.d("LocationFixer",String.format("Found previous tagged item at index %s", i));
                    Log.d("LocationFixer",String.format("Location: %s",position));
                    break;
                }
            }
            catch (IndexOutOfBoundsException e){
                MyApplication.printStackTrace(e);
                break;
            }
        }

        // Pick whichever tagged item is closer in time
        if(nextItemWithPosition != null) {
            // With only a later tagged item, that item wins without any date check.
            // previousItemWithPosition is reused to hold the chosen item.
            if (previousItemWithPosition == null) {
                previousItemWithPosition = nextItemWithPosition;
            }
            else {
                // Dates are read only when both neighbours exist, so a null date taken on any of
                // the three items throws out of this method here. Only a strictly smaller
                // difference picks the later item: diffs of 300 and 300 keep the earlier one,
                // while 299 against 300 picks the later one.
                long nextItemDiff = DateHelper.getDiffInSeconds(suggetsedMediaItem.getDateTaken().getTimeInMillis(), nextItemWithPosition.getDateTaken().getTimeInMillis());
                long previousItemDiff = DateHelper.getDiffInSeconds(previousItemWithPosition.getDateTaken().getTimeInMillis(), suggetsedMediaItem.getDateTaken().getTimeInMillis());
                if (nextItemDiff < previousItemDiff) {
                    previousItemWithPosition = nextItemWithPosition;
                }
            }
        }
        // If neither scan found a position, the listener is not called.
        if(previousItemWithPosition != null) {
            iNearestPhotoPositionDeterminedListener.nearestPositionDetermined(suggetsedMediaItem, previousItemWithPosition);
        }
        Log.d("LocationFixer","No photo with position found...");
    }

    /**
     * Uses the list item when a name matches; otherwise it builds a MediaItem from the file at
     * mediaItemPath, so the path matters only for items missing from the shared list. Exceptions
     * from this lookup propagate, unlike those from the location request.
     */
    public static void getLastKnownPosition(Context context, String mediaItem, String mediaItemPath, final ILastPositionDeterminedListener iLastPositionDeterminedListener) throws Exception {
        Log.d("LocationFixer","Getting last known position...");
        ArrayList<MediaItem> mediaItems = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
        MediaItem targetMediaItem = null;
        Integer mediaItemIndex = null;
        for(int i=0;i<mediaItems.size();i++) {
            MediaItem mediaItem_ = mediaItems.get(i);
            if(mediaItem_.getName().equals(mediaItem)) {
                mediaItemIndex = i;
                Log.d("LocationFixer",String.format("Item found in list at index %s",mediaItemIndex));
                break;
            }
        }
        if(mediaItemIndex != null)
            targetMediaItem = mediaItems.get(mediaItemIndex);
        else
            targetMediaItem = MediaItem.fromUri(context, Uri.fromFile(new File(mediaItemPath)));
        LocationFixer.getLastKnownLocation(context, targetMediaItem, iLastPositionDeterminedListener);
    }

    /**
     * The lint suppression is backed by the explicit permission check below.
     */
    @SuppressLint("MissingPermission")
    public static void getLastKnownLocation(Context context, final MediaItem targetMediaItem, final ILastPositionDeterminedListener iLastPositionDeterminedListener) {
        try {
            // Counts as denied only when neither fine nor coarse location is granted; either one
            // is enough.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("LocationFixer","Permission denied!");
                iLastPositionDeterminedListener.permissionDenied();
            } else {
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                // getLastLocation returns a Task, and exactly one of the success, failure or
                // cancel listeners below runs when it completes, so the caller hears back once.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location currentLocation) {
                                // The last known location can be null.
                                if (currentLocation != null) {
                                    Log.d("LocationFixer",String.format("Last known location: %s",currentLocation));
                                    iLastPositionDeterminedListener.lastPositionDetermined(targetMediaItem, new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                                }
                                else {
                                    // A missing cached location is reported as an error so that
                                    // callers such as fixIt can fall back.
                                    Log.d("LocationFixer","Unknown last location");
                                    iLastPositionDeterminedListener.error(new Exception("Unknown last location"));
                                }
                            }
                        }) .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("LocationFixer","Failed");
                                iLastPositionDeterminedListener.error(e);
                            }
                        }).addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                Log.d("LocationFixer","Canceled");
                                iLastPositionDeterminedListener.error(new Exception("Canceled"));
                            }
                        });
            }
        }
        catch (Exception e) {
            // Any exception thrown in the try block, including one from a listener call made
            // inside it, is routed to error instead of propagating.
            iLastPositionDeterminedListener.error(e);
        }
    }

    /** tries to fix a media item`s position */
    public static void fixIt(final Context context, MediaItem mediaItem, final String mediaItemPath) {
        try {
            // Order of attempts: the device location first, then the nearest tagged photo if the
            // device lookup is denied, reports an error or throws.
            LocationFixer.getLastKnownPosition(context, mediaItem.getName(), mediaItemPath, new ILastPositionDeterminedListener() {
                @Override
                public void lastPositionDetermined(final MediaItem _mediaItem, LatLng position) {
                    if(position != null) {
                        LocationFixer._fixIt(context, _mediaItem, position, 0);
                    }
                    else
                    {
                        try {
                            LocationFixer.getNearestPhotoLocationByDate(context, _mediaItem.getName(), mediaItemPath, new INearestPhotoPositionDeterminedListener() {
                                @Override
                                public void nearestPositionDetermined(final MediaItem _mediaItem, MediaItem nearestItem) {
                                    LocationFixer._fixIt(context, _mediaItem, nearestItem.getPosition(), 1);
                                }
                            });
                        }
                        catch (Exception e){
                            MyApplication.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void permissionDenied() {
                    try {
                        // Uses the name of the item passed to fixIt. Nothing is written when that
                        // name is missing from the shared list or no neighbour has a position.
                        LocationFixer.getNearestPhotoLocationByDate(context, mediaItem.getName(), mediaItemPath, new INearestPhotoPositionDeterminedListener() {
                            @Override
                            public void nearestPositionDetermined(final MediaItem _mediaItem, MediaItem nearestItem) {
                                LocationFixer._fixIt(context, _mediaItem, nearestItem.getPosition(), 1);
                            }
                        });
                    }
                    catch (Exception e){
                        MyApplication.printStackTrace(e);
                    }
                }

                @Override
                public void error(Exception e) {
                    MyApplication.printStackTrace(e);
                    // Falls back to the nearest photo, as without the permission.
                    permissionDenied();
                }
            });
        }
        catch (Exception e1){
            // Reached when resolving the item throws before any location request; it falls back to
            // the nearest photo in the same way.
            try {
                LocationFixer.getNearestPhotoLocationByDate(context, mediaItem.getName(), mediaItemPath, new INearestPhotoPositionDeterminedListener() {
                    @Override
                    public void nearestPositionDetermined(final MediaItem _mediaItem, MediaItem nearestItem) {
                        LocationFixer._fixIt(context,_mediaItem, nearestItem.getPosition(),1);
                    }
                });
            }
            catch (Exception e2){
                MyApplication.printStackTrace(e2);
            }
        }
    }

    /**
     * Writes the position with MediaItemOperations.setLocation and posts a DataChangedEvent only
     * when that returns normally. Any exception ends the method with no event and no signal to the
     * caller.
     */
    public static void _fixIt(Context context, final MediaItem mediaItem, final LatLng position, int code){
        Log.d("LocationFixer",String.format("Fixing MediaItem %s: %s",mediaItem,position));
        try {
            MediaItemOperations.setLocation(context, mediaItem, position);
            // Relies on MainAppActivity.singletone being set. The post is queued onto that
            // activity's UI thread rather than made from the calling thread.
            MainAppActivity.singletone.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DataChangedEvent(true,true,true));
                }
            });
        }
        catch (Exception e1) {
        }
    }
}
