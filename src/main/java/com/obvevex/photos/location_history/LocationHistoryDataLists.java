/*
 * Holds two parallel lists, timestamps and location strings, where the same index in each forms
 * one pair. A flag records whether the lists were loaded from the cache.
 */
package com.obvevex.photos.location_history;

import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationHistoryDataLists implements Serializable {
    private static final long serialVersionUID = 6529685098267757691L;
    public ArrayList<Long> timestampSortedList;
    public ArrayList<String> locationSortedList;
    public boolean fromCache;

    /**
     * Starts with empty lists and fromCache false.
     */
    public LocationHistoryDataLists() {
        timestampSortedList = new ArrayList<>();
        locationSortedList = new ArrayList<>();
    }

    /**
     * Stores the given lists by reference, so they must already be aligned index by index.
     */
    public LocationHistoryDataLists(ArrayList<Long> timestampSortedList, ArrayList<String> locationSortedList, boolean fromCache){
        this.timestampSortedList = timestampSortedList;
        this.locationSortedList = locationSortedList;
        this.fromCache = fromCache;
    }

    /**
     * Builds "time --> location" for one index. A bad index, or any other failure, returns the
     * exception's text instead of throwing.
     */
    public String getPairAsString(int index){
        try{
            long timestamp = timestampSortedList.get(index);
            String timeString = DateTimeFormatter.getFormattedDateTime(DateHelper.getInstance(timestamp), false);
            String locationString = locationSortedList.get(index);
            return String.format("%s --> %s", timeString, locationString);
        }catch (Exception e){
            return e.toString();
        }
    }
}
