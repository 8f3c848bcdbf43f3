package com.obvevex.photos.data.estimated_location;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.location_history.LocationHistoryCacheHelper2;
import com.obvevex.photos.location_history.LocationHistoryDataLists;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Assigns estimated positions to media items passed in one by one. It uses the location history
 * first, then nearby items that have a position.
 */
public class EstimatedLocationHelper {
    private LocationHistoryDataLists mLocationHistoryDataLists;
    private MediaItem mMediaItemWithLastKnownLocation = null;
    private ArrayList<MediaItem> mMediaItemsToFixLocation = new ArrayList<>();
    /**
     * 3*60*60 = 10800 s. Gaps of 10800 s or more are never close enough.
     */
    private int mMaxSecondsForEstimatedLocation = 3*60*60; // seconds
    public boolean mEstimatedLocationFeatureEnabled;

    public EstimatedLocationHelper(LocationHistoryDataLists locationHistoryDataLists) {
        this.mEstimatedLocationFeatureEnabled =
                (boolean) UserPreferencesHandler.readValue(MyApplication.get(),
                                                           "pref_map_estimated_location");
        this.mLocationHistoryDataLists = locationHistoryDataLists;
    }


    /**
     * Needs at least two space-separated numbers, longitude first. Fewer tokens or non-numeric
     * text throws. LatLng takes latitude first, hence the swap.
     */
    public static LatLng getLocationFromLocationString(String location) {
        // location is in the format "longitude latitude ..."
        String[] temp = location.split(" ");
        double longitude = Double.parseDouble(temp[0]);
        double latitude = Double.parseDouble(temp[1]);
        return new LatLng(latitude, longitude);
    }

    /**
     * Returns 6 values in a LocationHelperReturnValue
     * 1) returns TRUE if estimated location has been used
     * 2) LatLng to use as estimated geolocation point
     * 3) time difference with closest point in seconds
     * 4) max time difference allowed in seconds
     * 5) index of previous location
     * 6) index of the nearest location
     *
     * Note: this will return null if the check can't be done (no location history data)
     */
    public LocationHelperReturnValue getResultFromLocationHistoryForMediaItem(MediaItem mediaItem) {
        if(mLocationHistoryDataLists == null) {
            return null;
        }

        // check if we have data
        if(mLocationHistoryDataLists.timestampSortedList.size() == 0)
            return null;

        // Vars
        boolean resultInMSFromTable = false;
        LatLng closestResultInMSFromTable = null;
        long seconds = 0;
        LatLng latlngToUse = null;

        // A null date throws here. treatNextMediaItem catches that.
        long mstime = mediaItem.getDateTaken().getTimeInMillis();
        int index;
        try {
            // Needs timestampSortedList in ascending order. A null entry makes the comparison
            // throw, which triggers the cleanup below.
            index = Collections.binarySearch(mLocationHistoryDataLists.timestampSortedList, mstime);
        } catch (Exception ex) {
            MyApplication.printStackTrace(ex);

            // remove null timestamps (and their locations) from the damaged lists
            boolean hasChanges = false;
            Iterator<Long> iterator = mLocationHistoryDataLists.timestampSortedList.iterator();
            // d is the matching position in locationSortedList. It advances only for kept entries,
            // because each removal shifts later locations down by one.
            int d = 0;
            while (iterator.hasNext()) {
                Long i = iterator.next();
                if (i == null) {
                    iterator.remove();
                    mLocationHistoryDataLists.locationSortedList.remove(d);
                    hasChanges = true;
                } else {
                    d++;
                }
            }

            if (hasChanges) {
                // The repaired lists are saved only when an entry was actually removed.
                LocationHistoryCacheHelper2.saveCachedLocationHistoryDataListsAsync(mLocationHistoryDataLists);
            }

            index = Collections.binarySearch(mLocationHistoryDataLists.timestampSortedList, mstime);
        }

        // check closest one first
        if (index < 0) {
            // If it's negative, this is the real value : (-(insertion point) - 1)
            // Insertion point is the index where the key should be inserted to keep the array sorted
            // here we want the one before (so minus one)
            index = (~index) - 1;
        }

        // we never want a negative index
        if (index < 0) {
            // A key earlier than every timestamp gives -1 from the search, then -1 after the step
            // above, so it is clamped to the first entry.
            index = 0;
        }

        // default location is always the location before upcoming
        int locationIndex = index;

        // try to get the nearest point
        try {
            // index is the last timestamp not after mstime. For example, [100, 200, 300] with key
            // 250 gives -3, then 1 (200).
            Long foundTime = mLocationHistoryDataLists.timestampSortedList.get(index);
            // At the last entry this throws, and the catch keeps the earlier point.
            Long nextTime = mLocationHistoryDataLists.timestampSortedList.get(index+1);

            long diffStart = mstime - foundTime;
            long diffEnd = nextTime - mstime;

            // the next point is closer
            if(diffEnd < diffStart){
                // On equal distance the earlier point wins.
                locationIndex = index + 1;
            }
        }catch(Exception ex) {
            // we may already be at the end of the array, keep the previous point
        }

        long diff = DateHelper.getDiffInSeconds(mstime, mLocationHistoryDataLists.timestampSortedList.get(locationIndex));
        // The nearest point can lie before or after the photo, so only the magnitude counts. The
        // strict check rejects exactly 10800 s.
        seconds = Math.abs(diff);
        resultInMSFromTable = (seconds < mMaxSecondsForEstimatedLocation);

        // check if fits estimated location
        Log.d("EstimatedLocationHelper", String.format("Use estimated location from location history for %s? %s. Seconds: %s (%s hour(s))", mediaItem, resultInMSFromTable, seconds, (seconds/3600L)));

        if(resultInMSFromTable){
            closestResultInMSFromTable = getLocationFromLocationString(mLocationHistoryDataLists.locationSortedList.get(locationIndex));
        }

        // Check if different
        LatLng oldValue = mediaItem.getPosition();

        // Check which position to use
        if (resultInMSFromTable) {
            latlngToUse = closestResultInMSFromTable;

            // check if doesn't need change
            if (oldValue != null && oldValue.equals(latlngToUse)) {
                // The position is already this value, so no change is reported. The last-known
                // reference is not updated in this case.
                return new LocationHelperReturnValue(false, null, seconds, mMaxSecondsForEstimatedLocation, index, locationIndex);
            }

            // Set new value
            mediaItem.setEstimatedPosition(latlngToUse);
            // Becomes the reference for later items that have no position of their own.
            mMediaItemWithLastKnownLocation = mediaItem;

            // Return values
            return new LocationHelperReturnValue(true, latlngToUse, seconds, mMaxSecondsForEstimatedLocation, index, locationIndex);
        }

        // not near enough, do not change
        return new LocationHelperReturnValue(false, null, seconds, mMaxSecondsForEstimatedLocation, index, locationIndex);
    }

    /**
     * Checks if we should use the geolocation instead
     * returns true if we need to save database when done
     */
    public boolean treatNextMediaItem(MediaItem mediaItem) {
        LatLng position = mediaItem.getPosition();
        boolean hasUsedEstimatedValue = false;

        // try using location history
        if(mLocationHistoryDataLists != null && (position == null || mediaItem.isGeoLocationEstimated())) {
            try {
                LocationHelperReturnValue locationHelperReturnValue = getResultFromLocationHistoryForMediaItem(mediaItem);

                // Use it if yes
                if(locationHelperReturnValue != null) {
                    if (locationHelperReturnValue.yes) {
                        position = locationHelperReturnValue.locationIfYes;
                        hasUsedEstimatedValue = true;
                    }
                }
            } catch(Exception ex){
                MyApplication.printStackTrace(ex);
            }
        }

        if(mEstimatedLocationFeatureEnabled) {
            try {
                // The current media item has no geolocation data
                if (position == null) {
                    // we have a last item
                    if (mediaItem.getDateTaken() != null) {
                        if (mMediaItemWithLastKnownLocation != null &&
                            mMediaItemWithLastKnownLocation.getDateTaken() != null &&
                            mMediaItemWithLastKnownLocation.getPosition() != null) {
                            long diff = DateHelper.getDiffInSeconds(mediaItem.getDateTaken().getTimeInMillis(), mMediaItemWithLastKnownLocation.getDateTaken().getTimeInMillis());
                            boolean closeEnough = (diff < mMaxSecondsForEstimatedLocation);
                            Log.d("EstimatedLocationHelper", String.format("Use estimated location from %s for item %s (fix current)? %s. Seconds: %s (%s hour(s))", mMediaItemWithLastKnownLocation, mediaItem, closeEnough, diff, (diff / 3600L)));
                            if (closeEnough) {
                                position = mMediaItemWithLastKnownLocation.getPosition();
                                mediaItem.setEstimatedPosition(position);
                                hasUsedEstimatedValue = true;
                            }
                        }
                    }
                    // we need to wait for next photos to be read
                }
                // current media item HAS geolocation data
                else {
                    // check if we need to fix older photos
                    // If we are here, it means location data actually exists in media item

                    mMediaItemWithLastKnownLocation = mediaItem;

                    // each fixed item becomes the reference for the next one
                    MediaItem reference = mediaItem;
                    // Pending items were inserted at the front, so the most recently queued comes
                    // first. Each fixed item becomes the next reference, so one real position can
                    // chain across several items as long as each step stays under the limit.
                    for (MediaItem mi : mMediaItemsToFixLocation) {
                        try {
                            if (mi.getDateTaken() != null &&
                                reference.getDateTaken() != null) {

                                long diff = DateHelper.getDiffInSeconds(mi.getDateTaken().getTimeInMillis(), reference.getDateTaken().getTimeInMillis());
                                boolean closeEnough = (diff < mMaxSecondsForEstimatedLocation);
                                Log.d("EstimatedLocationHelper", String.format("Use estimated location from %s for item %s (fix other)? %s. Seconds: %s (%s hour(s))", reference, mi, closeEnough, diff, (diff / 3600L)));
                                if (closeEnough) {
                                    mi.setEstimatedPosition(reference.getPosition());
                                    reference = mi;
                                    hasUsedEstimatedValue = true;
                                }
                            }
                        } catch (Exception ex) {
                            MyApplication.printStackTrace(ex);
                        }
                    }

                    // Items that were not close enough are dropped here too and never retried.
                    mMediaItemsToFixLocation.clear();
                }
            } catch (Exception ex) {
                MyApplication.printStackTrace(ex);
            }
        }

        // should we add to media items to fix?
        // this will later be used to fix older photo that couldn't be fixed at the time
        if (position == null) {
            // Queued at the front. The queue is emptied only while the feature is enabled and an
            // item with a position arrives.
            mMediaItemsToFixLocation.add(0, mediaItem);
        }

        // True if this item or any pending item received an estimated position.
        return hasUsedEstimatedValue;
    }
}
