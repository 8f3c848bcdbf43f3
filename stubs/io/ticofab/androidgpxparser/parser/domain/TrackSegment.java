// Stand-in for android-gpx-parser (io.ticofab.androidgpxparser), written for this app's callers:
// a <trkseg>.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class TrackSegment {

    private final List<TrackPoint> mTrackPoints;

    public TrackSegment(List<TrackPoint> trackPoints) {
        mTrackPoints = trackPoints;
    }

    public List<TrackPoint> getTrackPoints() {
        return mTrackPoints;
    }
}
