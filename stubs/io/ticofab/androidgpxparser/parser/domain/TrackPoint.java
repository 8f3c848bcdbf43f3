// Stand-in for android-gpx-parser (io.ticofab.androidgpxparser), written for this app's callers:
// a <trkpt lat lon> with its <time> (null when the point has none).
package io.ticofab.androidgpxparser.parser.domain;

import org.joda.time.DateTime;

public class TrackPoint {

    private final Double mLatitude;
    private final Double mLongitude;
    private final DateTime mTime;

    public TrackPoint(Double latitude, Double longitude, DateTime time) {
        mLatitude = latitude;
        mLongitude = longitude;
        mTime = time;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public DateTime getTime() {
        return mTime;
    }
}
