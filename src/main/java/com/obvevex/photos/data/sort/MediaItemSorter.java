/*
 * Sorts media lists and turns single items into group header strings for display. genericSort
 * builds a comparator for the chosen SortMode, applies the per-mode ascending or descending
 * preference and sorts the caller's list in place. getHeaderKey gives an item's sub-header key,
 * getMainHeaderKey gives its top-level key, and getHeaderKeyList collects the distinct sub-header
 * keys of a list. The TITLE comparator orders items by their getHeaderKey result, and both
 * genericSort and getHeaderKeyList compute the now, yesterday and lastWeek calendars once so every
 * item is judged against the same moment. getLatestMediaItemsInAFastWay picks recent items by year
 * and orders them with simpleDateSortDescending.
 */
package com.obvevex.photos.data.sort;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaItemSorter {

    /**
     * Maps a rating from 0 to 5 to a row of filled and empty stars; getHeaderKey clamps ratings
     * into 0..5 before the lookup, so a clamped rating always finds one of these six entries.
     */
    private static final SparseArray<String> ratingSparseArray = new SparseArray<String>() {
        {
            put(0, "☆☆☆☆☆");
            put(1, "★☆☆☆☆");
            put(2, "★★☆☆☆");
            put(3, "★★★☆☆");
            put(4, "★★★★☆");
            put(5, "★★★★★");
        }
    };


    /**
     * Only DATE, TITLE and RATING can be reversed by a preference; COUNTRY, LOCATION and KEYWORDS
     * always keep the comparator's own direction.
     */
    public enum SortMode {
        DATE, TITLE, RATING, COUNTRY, LOCATION, KEYWORDS
    }

    /**
     * Negates the raw comparison when the flag for the current mode is true, so a result of 1
     * under DATE with descDate set becomes -1 and the later item moves first; any other mode
     * returns the result unchanged.
     */
    private static int getSortResultAscDesc(int sortResult, SortMode mode, Boolean descDate, Boolean descTitle, Boolean descRating) {
        switch (mode) {
            case DATE:
                if (descDate) {
                    sortResult *= -1;
                }
                break;
            case TITLE:
                if (descTitle) {
                    sortResult *= -1;
                }
                break;
            case RATING:
                if (descRating) {
                    sortResult *= -1;
                }
                break;
            default:
                break;
        }

        return sortResult;
    }

    /**
     * Reorders itemArrayList in place and returns nothing; the preferences are read once per call,
     * not once per comparison.
     */
    public static void genericSort(Context ctx, SortMode mode, ArrayList<MediaItem> itemArrayList) {
        Log.d("LEVLOG", String.format("genericSort: %s", mode));

        // Reference days for getHeaderKey: yesterday is one calendar day before now and lastWeek
        // one week before now.
        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);
        Calendar lastWeek = (Calendar) now.clone();
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);

        // read sort orders from preferences
        Boolean descDate = UserPreferencesHandler.readValue(ctx, "pref_date_sort_order").equals("desc");
        // The folder sort-order preference is what getSortResultAscDesc receives as its TITLE
        // flag; any stored value other than "desc" means ascending.
        Boolean descFolderName = UserPreferencesHandler.readValue(ctx, "pref_folder_sort_order").equals("desc");
        Boolean descRating = UserPreferencesHandler.readValue(ctx, "pref_rating_sort_order").equals("desc");

        Comparator<MediaItem> comparator = (MediaItem mediaItem1, MediaItem mediaItem2) -> {

            int sortResult = 0;

            // A null entry compares as equal to any item, so it is never moved for its own sake.
            if (mediaItem1 == null || mediaItem2 == null) return 0;

            if (mode == SortMode.DATE) {
                // Date
                Calendar mediaItemCal1 = mediaItem1.getDateTaken();
                Calendar mediaItemCal2 = mediaItem2.getDateTaken();
                // Both dates present: chronological order via Calendar.compareTo.
                if (mediaItemCal1 != null && mediaItemCal2 != null) {
                    sortResult = mediaItemCal1.compareTo(mediaItemCal2);
                } else {
                    if (mediaItemCal1 != null || mediaItemCal2 != null) {
                        // When only one item has a date, the dated one is the greater, so in
                        // ascending order undated items come first, and after the descending flip
                        // they come last.
                        sortResult = mediaItemCal1 != null ? 1 : -1;
                    }
                }
            } else if (mode == SortMode.RATING) {
                // Rate
                if (mediaItem1.getRating() != null && mediaItem2.getRating() != null) {
                    // Ratings compare as Short values; as with dates, an unrated item sorts before
                    // a rated one when ascending.
                    sortResult = mediaItem1.getRating().compareTo(mediaItem2.getRating());
                } else {
                    if (mediaItem1.getRating() != null || mediaItem2.getRating() != null) {
                        sortResult = mediaItem1.getRating() != null ? 1 : -1;
                    }
                }
            } else if (mode == SortMode.TITLE) {
                // Title
                String title1 = getHeaderKey(ctx, now, yesterday, lastWeek, mode, mediaItem1, null, null, null, null);
                String title2 = getHeaderKey(ctx, now, yesterday, lastWeek, mode, mediaItem2, null, null, null, null);
                if (title1 != null && !title1.isEmpty() && title2 != null && !title2.isEmpty()) {
                    sortResult = title1.compareTo(title2);
                } else {
                    if ((title1 != null && !title1.isEmpty()) || (title2 != null && !title2.isEmpty())) {
                        // A non-empty title sorts before an empty one, the opposite of the date
                        // and rating rule.
                        sortResult = title1 != null && !title1.isEmpty() ? -1 : 1;
                    }
                }
            } else if (mode == SortMode.COUNTRY) {
                // Country
                String country1 = mediaItem1.getCountryName();
                String country2 = mediaItem2.getCountryName();
                // Countries compare lexicographically with String.compareTo, which is
                // case-sensitive and not locale-aware.
                if (country1 != null && !country1.isEmpty() && country2 != null && !country2.isEmpty()) {
                    sortResult = country1.compareTo(country2);
                } else {
                    if ((country1 != null && !country1.isEmpty()) || (country2 != null && !country2.isEmpty())) {
                        // An item with a country sorts before one without, and this mode is never
                        // reversed by a preference.
                        sortResult = country1 != null && !country1.isEmpty() ? -1 : 1;
                    }
                }
            } else if (mode == SortMode.LOCATION) {
                // ResolvedLocationName
                String location1 = mediaItem1.getResolvedLocationName();
                String location2 = mediaItem2.getResolvedLocationName();
                // Same rule as country: named locations first, missing or empty ones after.
                if (location1 != null && !location1.isEmpty() && location2 != null && !location2.isEmpty()) {
                    sortResult = location1.compareTo(location2);
                } else {
                    if ((location1 != null && !location1.isEmpty()) || (location2 != null && !location2.isEmpty())) {
                        sortResult = location1 != null && !location1.isEmpty() ? -1 : 1;
                    }
                }
            } else if (mode == SortMode.KEYWORDS) {
                // KEYWORDS
                String keyword1 = mediaItem1.getKeywords();
                String keyword2 = mediaItem2.getKeywords();
                if (keyword1 != null && !keyword1.isEmpty() && keyword2 != null && !keyword2.isEmpty()) {
                    sortResult = keyword1.compareTo(keyword2);
                } else {
                    if ((keyword1 != null && !keyword1.isEmpty()) || (keyword2 != null && !keyword2.isEmpty())) {
                        // Unlike country and location, an item with keywords sorts after one
                        // without.
                        sortResult = keyword1 != null && !keyword1.isEmpty() ? 1 : -1;
                    }
                }
            }

            // The folder-order flag is passed in the TITLE slot, so it only takes effect in TITLE
            // mode.
            return getSortResultAscDesc(sortResult, mode, descDate, descFolderName, descRating);
        };

        try {
            // The property is set for the whole process before sorting. If the sort detects an
            // inconsistent comparator it throws IllegalArgumentException, which is only logged
            // below, and the list may be left in a partly sorted order.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(itemArrayList, comparator);
        } catch (IllegalArgumentException e) {
            MyApplication.printStackTrace(e);
        }
    }

    /**
     * Builds a new list of recent items from the given list without changing it. Items from the
     * current year come first. If there are fewer than two, all items from the previous year are
     * added too. If there are still none, up to 21 non-null items are taken in list order, undated
     * ones included. Example: one item this year and five last year gives six candidates.
     */
    public static ArrayList<MediaItem> getLatestMediaItemsInAFastWay(Context ctx, CopyOnWriteArrayList<MediaItem> itemArrayList) {
        int currentYear = DateHelper.getInstance().get(Calendar.YEAR);

        // take items from current year
        ArrayList<MediaItem> candidates = new ArrayList<>();
        for (MediaItem item : itemArrayList) {
            if (item == null) continue;
            Calendar calendar = item.getDateTaken();
            if (calendar != null) {
                // Items without a date taken are skipped in the year-based passes.
                if (currentYear == calendar.get(Calendar.YEAR)) {
                    candidates.add(item);
                }
            }
        }

        // take items from previous year if the current year does not have enough candidates
        if (candidates.size() < 2) {
            int previousYear = currentYear - 1;
            for (MediaItem item : itemArrayList) {
                if (item == null) continue;
                Calendar calendar = item.getDateTaken();
                if (calendar != null) {
                    if (previousYear == calendar.get(Calendar.YEAR)) {
                        candidates.add(item);
                    }
                }
            }
        }

        // take everything, if the above is not successful
        if (candidates.size() == 0) {
            for (MediaItem item : itemArrayList) {
                if (item == null) continue;
                candidates.add(item);
                // limit the number of candidates
                if (candidates.size() > 20) break;
            }
        }

        ArrayList<MediaItem> allCandidates = new ArrayList<>(candidates);

        // Newest first; any undated items from the fallback pass end up ahead of the dated ones.
        simpleDateSortDescending(ctx, allCandidates);

        return allCandidates;
    }


    /**
     * Gives the top-level group key for an item. A null item yields the unknown string, and a null
     * mode is treated as TITLE.
     */
    public static String getMainHeaderKey(Context ctx, Calendar now, SortMode sortMode, MediaItem mediaItem, String locationString) {
        if (mediaItem == null) return ctx.getString(R.string.unknown);

        if (sortMode == null) sortMode = SortMode.TITLE;

        switch (sortMode) {
            case DATE:
                // generate day header for main headers
                if (locationString == null) {
                    locationString = (String) UserPreferencesHandler.readValue(ctx, "pref_date_group");
                }
                // DATE main headers depend only on the date taken and now; the preference read
                // above does not change this result.
                return DateTimeFormatter.getFormattedMonthAndYearAndMaybeDay(mediaItem.getDateTaken(), now, false);
            case TITLE:
                // use first folders path for main headers as generatedKey
                String mainFolderName = mediaItem.getFolderName();
                if (mainFolderName == null) return ctx.getString(R.string.unknown);
                // Keeps only the leading folder segment: "A ➜ B/C" is first cut at the slash to "A
                // ➜ B" and then at the arrow to "A".
                if (mainFolderName.contains("/")) {
                    mainFolderName = mainFolderName.substring(0, mainFolderName.indexOf("/"));
                }
                if (mainFolderName.contains(" ➜ ")) {
                    mainFolderName = mainFolderName.substring(0, mainFolderName.indexOf(" ➜ "));
                }
                return mainFolderName;
            // These modes have no main header and return null.
            case RATING:
            case COUNTRY:
            case KEYWORDS:
                return null;
            case LOCATION:
                String countryName = mediaItem.getCountryName();
                // LOCATION groups by country: null means undetermined and an empty name means
                // unknown.
                if (countryName == null) return ctx.getString(R.string.undetermined);
                if (countryName.isEmpty()) return ctx.getString(R.string.unknown);
                return countryName;
            default:
                // Only reached by a SortMode value that none of the cases above handles.
                throw new UnsupportedOperationException(String.format("Unknown sort mode defined to getHeaderKey! (%s)", sortMode));
        }
    }

    /**
     * Gives the sub-header key for firstMediaItem. locationString is the date-grouping preference
     * and is read from storage when null. prevGeneratedKey and thirdMediaItem are used only by the
     * trip groupings to keep neighbouring items under the previous key. Early returns give
     * localized strings for missing data; otherwise the key built for the mode is returned.
     */
    public static String getHeaderKey(Context ctx, Calendar now, Calendar yesterday, Calendar lastWeek, SortMode sortMode, MediaItem firstMediaItem, String locationString, MediaItem secondMediaItem, MediaItem thirdMediaItem, String prevGeneratedKey) {
        String generatedKey = prevGeneratedKey;

        if (firstMediaItem == null) return ctx.getString(R.string.unknown);

        if (sortMode == null) sortMode = SortMode.TITLE;

        switch (sortMode) {
            case DATE:
                // generate day header for group subheaders
                if (locationString == null) {
                    locationString = (String) UserPreferencesHandler.readValue(ctx, "pref_date_group");
                }
                Calendar dateCal1 = firstMediaItem.getDateTaken();
                String countryName1 = firstMediaItem.getCountryName();
                String resolvedLocation1 = firstMediaItem.getResolvedLocationName();
                // An undated item gets the undetermined key before any grouping is tried.
                if (dateCal1 == null) {
                    return ctx.getString(R.string.undetermined);
                } else {
                    // Today and yesterday override every grouping choice, trips included.
                    if (DateHelper.isSameDay(dateCal1, now)) {
                        return ctx.getString(R.string.today);
                    } else if (DateHelper.isSameDay(dateCal1, yesterday)) {
                        return ctx.getString(R.string.yesterday);
                    }
                    // The this-week and last-week buckets are skipped for any grouping whose name
                    // contains "trips", so recent days keep their own trip keys.
                    if (!locationString.contains("trips")) {
                        if (DateHelper.isSameWeek(dateCal1, now)) {
                            return ctx.getString(R.string.this_week);
                        } else if (DateHelper.isSameWeek(dateCal1, lastWeek)) {
                            return ctx.getString(R.string.last_week);
                        }
                    }
                    // The grouping values handled are relative, month, day, month_and_location and
                    // the two trip modes; any other value groups by year.
                    switch (locationString) {
                        case "relative":
                            generatedKey = TimeAgo.using(dateCal1.getTimeInMillis(), MyApplication.timeAgoMessages);
                            break;
                        case "month":
                            generatedKey = DateTimeFormatter.getFormattedMonthAndYearAndMaybeDay(dateCal1, now, false);
                            break;
                        case "day":
                            generatedKey = DateTimeFormatter.getFormattedDate(dateCal1);
                            break;
                        case "month_and_location":
                            generatedKey = DateTimeFormatter.getFormattedMonthAndYearAndLocation(dateCal1, countryName1, now);
                            break;
                        case "trips_by_city":
                        case "trips_by_country":
                            if (locationString.equals("trips_by_city")) {
                                generatedKey = DateTimeFormatter.getFormattedDayAndMonthAndYearAndLocation(dateCal1, resolvedLocation1, now);
                            } else {
                                generatedKey = DateTimeFormatter.getFormattedDayAndMonthAndYearAndLocation(dateCal1, countryName1, now);
                            }
                            // The trip key is merged with the previous key in this order. An
                            // identical key is kept. If the new key has no comma and the previous
                            // key starts with it, the previous key is used; for example, prev "X,
                            // Y" and new "X" gives "X, Y". If both have commas and the previous
                            // key starts with the new one, the previous key is used. Otherwise the
                            // proximity check below decides.
                            if (prevGeneratedKey != null && prevGeneratedKey.equals(generatedKey)) {
                                // already equal to the previous value
                            } else if (prevGeneratedKey != null && !generatedKey.contains(",") && prevGeneratedKey.startsWith(generatedKey)) {
                                // very special case for the third item!
                                generatedKey = prevGeneratedKey;
                            } else if (prevGeneratedKey != null && prevGeneratedKey.contains(",") && generatedKey.contains(",") && prevGeneratedKey.startsWith(generatedKey)) {
                                // very special case for the second item!
                                generatedKey = prevGeneratedKey;
                            } else if (thirdMediaItem != null && prevGeneratedKey != null) {
                                // Only the day of month is compared, so the 3rd of two different
                                // months counts as the same day, and a missing date on either item
                                // also passes.
                                Calendar dateCal2 = thirdMediaItem.getDateTaken();
                                Calendar dateCal3 = firstMediaItem.getDateTaken();
                                if (dateCal2 == null || dateCal3 == null || dateCal2.get(Calendar.DAY_OF_MONTH) == dateCal3.get(Calendar.DAY_OF_MONTH)) {
                                    LatLng pos2 = thirdMediaItem.getPosition();
                                    LatLng pos3 = firstMediaItem.getPosition();
                                    // Without both positions the newly built key stands.
                                    if (pos2 != null && pos3 != null) {
                                        float[] results = new float[1];
                                        // Location.distanceBetween writes the distance in meters
                                        // to results[0], so items less than 10 km apart on the
                                        // same day stay in the previous trip group.
                                        Location.distanceBetween(pos2.latitude, pos2.longitude, pos3.latitude, pos3.longitude, results);
                                        if (results[0] < 10000) {
                                            // same day and close by: keep the previous value
                                            generatedKey = prevGeneratedKey;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            // year (or all for undefined value)
                            generatedKey = String.valueOf(dateCal1.get(Calendar.YEAR));
                            break;
                    }
                }
                break;
            case TITLE:
                // use full folders path for group subheaders as generatedKey
                String folderName = firstMediaItem.getFolderName();
                // A null or empty folder name falls back to the unknown string rather than an
                // empty key.
                if (folderName == null || folderName.isEmpty()) {
                    return ctx.getString(R.string.unknown);
                }
                // group all items into their own folder - it's the default behavior
                generatedKey = folderName;
                break;
            case RATING:
                // 0 .. 5 (or null = undetermined or -1 = undefined)
                Short rating = firstMediaItem.getRating();
                // Null means the rating was never determined and -1 means none is available; both
                // get text keys instead of stars.
                if (rating == null) {
                    return ctx.getString(R.string.undetermined); // not determined
                } else if (rating == -1) {
                    return ctx.getString(R.string.undefined); // not available
                }
                // Out-of-range ratings are clamped: 7 becomes 5 (five filled stars) and -3 becomes
                // 0 (five empty stars).
                if (rating > 5) rating = 5;
                else if (rating < 0) rating = 0;
                generatedKey = ratingSparseArray.get(rating.shortValue(), ctx.getString(R.string.unknown));
                break;
            case KEYWORDS:
                // keywords (undetermined=null, undefined=empty string)
                String keywords = firstMediaItem.getKeywords();
                // Null keywords give undetermined and empty ones give undefined; otherwise the
                // whole keyword string is a single key.
                if (keywords == null) {
                    return ctx.getString(R.string.undetermined); // not determined
                } else if (keywords.isEmpty()) {
                    return ctx.getString(R.string.undefined); // not available
                }
                generatedKey = keywords;
                break;
            case COUNTRY:
                // country (undetermined=null, undefined=empty string)
                String countryName = firstMediaItem.getCountryName();
                // For country, an empty name gives unknown rather than undefined, unlike keywords.
                if (countryName == null) {
                    return ctx.getString(R.string.undetermined); // not determined
                } else if (countryName.isEmpty()) {
                    return ctx.getString(R.string.unknown); // not available
                }
                generatedKey = countryName;
                break;
            case LOCATION:
                // location (undetermined=null, undefined=empty string)
                String resolvedLocation = firstMediaItem.getResolvedLocationName();
                // Location follows the country convention: null gives undetermined and empty gives
                // unknown.
                if (resolvedLocation == null) {
                    return ctx.getString(R.string.undetermined); // not determined
                } else if (resolvedLocation.isEmpty()) {
                    return ctx.getString(R.string.unknown); // not available
                }
                generatedKey = resolvedLocation;
                break;
            default:
                throw new UnsupportedOperationException(String.format("Unknown sort mode defined to getHeaderKey! (%s)", sortMode));
        }

        return generatedKey;
    }

    /**
     * Sorts in place, newest first: for dates d1 before d2 the comparator returns
     * d2.compareTo(d1), giving the order d2, d1. Undated items sort before dated ones, and null
     * entries compare as equal to anything.
     */
    public static void simpleDateSortDescending(Context ctx, ArrayList<MediaItem> mediaItems) {

        Collections.sort(mediaItems, (MediaItem mediaItem1, MediaItem mediaItem2) -> {
            if (mediaItem1 == null || mediaItem2 == null) {
                return 0;
            }

            Calendar mediaItemCal1 = mediaItem1.getDateTaken();
            Calendar mediaItemCal2 = mediaItem2.getDateTaken();
            if (mediaItemCal1 == null) {
                return mediaItemCal2 != null ? -1 : 0;
            }
            if (mediaItemCal2 == null) {
                return 1;
            }

            return mediaItemCal2.compareTo(mediaItemCal1);
        });
    }

    /**
     * Returns the distinct sub-header keys of the list in natural String order, whatever the order
     * of the items. Because prevGeneratedKey and thirdMediaItem are passed as null, trip keys are
     * never merged here.
     */
    public static TreeSet<String> getHeaderKeyList(Context ctx, SortMode sortMode, ArrayList<MediaItem> itemArrayList) {
        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);
        Calendar lastWeek = (Calendar) now.clone();
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
        TreeSet<String> headerSet = new TreeSet<>();

        for (MediaItem item : itemArrayList) {
            String headerKey = getHeaderKey(ctx, now, yesterday, lastWeek, sortMode, item, null, null, null, null);
            // The null check matters because a TreeSet with natural ordering throws on a null
            // element.
            if (headerKey != null) {
                headerSet.add(headerKey);
            }
        }

        return headerSet;
    }
}
