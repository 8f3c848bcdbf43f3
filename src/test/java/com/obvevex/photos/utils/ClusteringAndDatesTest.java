/*
 * Plain JUnit checks, run without Robolectric, of the distance-based clustering algorithm and of
 * DateHelper's calendar comparisons and differences. place builds minimal cluster items from a
 * title and coordinates. groups turns one clustering pass into a set of sorted title lists, so
 * assertions ignore both cluster order and item order. Calendars come from at, which fixes a
 * German locale so that weeks start on Monday.
 */
package com.obvevex.photos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** What map clusters and the time filter rest on: the map's clustering algorithm and DateHelper. */
public class ClusteringAndDatesTest {

    /**
     * Only position and title are used; the snippet stays null.
     */
    private static ClusterItem place(String title, double latitude, double longitude) {
        return new ClusterItem() {
            public LatLng getPosition() { return new LatLng(latitude, longitude); }
            public String getTitle() { return title; }
            public String getSnippet() { return null; }
        };
    }

    /** The groups at a zoom, each as its sorted titles. */
    private static Set<List<String>> groups(CustomNonHierarchicalDistanceBasedAlgorithm<ClusterItem> algorithm, float zoom) {
        Set<List<String>> groups = new java.util.HashSet<>();
        for (Cluster<ClusterItem> cluster : algorithm.getClusters(zoom)) {
            List<String> titles = new ArrayList<>();
            for (ClusterItem item : cluster.getItems())
                titles.add(item.getTitle());
            titles.sort(null);
            groups.add(titles);
        }
        return groups;
    }

    @Test
    public void nearbyPlacesGroupWhenZoomedOutAndSplitWhenZoomedIn() {
        CustomNonHierarchicalDistanceBasedAlgorithm<ClusterItem> algorithm = new CustomNonHierarchicalDistanceBasedAlgorithm<>();
        algorithm.addItem(place("berlin", 52.5200, 13.4050));
        algorithm.addItem(place("potsdam", 52.3906, 13.0645));
        algorithm.addItem(place("paris", 48.8566, 2.3522));

        // Berlin and Potsdam lie about 27 km apart and merge at zoom 5, while Paris stays alone;
        // at zoom 10 even the pair splits.
        assertEquals(Set.of(List.of("berlin", "potsdam"), List.of("paris")), groups(algorithm, 5));
        assertEquals(Set.of(List.of("berlin"), List.of("potsdam"), List.of("paris")), groups(algorithm, 10));

        // the distance the map sets (smaller items, magic dots) applies from the next clustering on
        algorithm.MAX_DISTANCE_AT_ZOOM = 10;
        // With the field set to 10, even zoom 5 gives three groups, and the getter reports the
        // field's new value.
        assertEquals(3, groups(algorithm, 5).size());
        assertEquals(10, algorithm.getMaxDistanceBetweenClusteredItems());
    }

    @Test
    public void sameDayWeekMonthAndDifferencesInEitherOrder() {
        Calendar newYearsEve = at(2024, Calendar.DECEMBER, 31, 23, 30);
        Calendar newYearsMorning = at(2025, Calendar.JANUARY, 1, 0, 30);
        Calendar friday = at(2025, Calendar.JANUARY, 3, 12, 0);
        Calendar nextMonday = at(2025, Calendar.JANUARY, 6, 8, 0);

        // 23:30 and 00:05 on the same date count as one day.
        assertTrue(DateHelper.isSameDay(newYearsEve, at(2024, Calendar.DECEMBER, 31, 0, 5)));
        // An hour apart, but on either side of midnight.
        assertFalse(DateHelper.isSameDay(newYearsEve, newYearsMorning));
        // a week (Monday first here) that spans New Year is one week
        assertTrue(DateHelper.isSameWeek(newYearsEve, friday));
        assertTrue(DateHelper.isSameWeek(friday, newYearsEve));
        // Friday and the following Monday fall in different weeks because the week starts on
        // Monday.
        assertFalse(DateHelper.isSameWeek(friday, nextMonday));
        assertTrue(DateHelper.isSameMonth(newYearsMorning, nextMonday));
        // One hour apart across New Year, so the months differ.
        assertFalse(DateHelper.isSameMonth(newYearsEve, newYearsMorning));

        // a is 31 December 23:30 and b is 2 January 11:30, 36 hours apart. The day difference is
        // 1, so 1.5 days are cut down, and each difference method gives the same result in either
        // order.
        long a = newYearsEve.getTimeInMillis(), b = at(2025, Calendar.JANUARY, 2, 11, 30).getTimeInMillis();
        assertEquals(1, DateHelper.getDiffInDays(a, b));
        assertEquals(1, DateHelper.getDiffInDays(b, a));
        assertEquals(36 * 3600, DateHelper.getDiffInSeconds(b, a));
        assertEquals(DateHelper.getDiffInMilliSeconds(a, b), DateHelper.getDiffInMilliSeconds(b, a));
        assertEquals(a, DateHelper.getInstance(a).getTimeInMillis());
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = new GregorianCalendar(Locale.GERMANY);
        // clear() zeroes seconds and milliseconds, so each instant is exact to the minute and the
        // 36-hour difference comes out whole.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }
}
