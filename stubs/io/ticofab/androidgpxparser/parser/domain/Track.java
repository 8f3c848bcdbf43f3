// Stand-in for android-gpx-parser (io.ticofab.androidgpxparser), written for this app's callers:
// a <trk>.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Track {

    private final List<TrackSegment> mTrackSegments;

    public Track(List<TrackSegment> trackSegments) {
        mTrackSegments = trackSegments;
    }

    public List<TrackSegment> getTrackSegments() {
        return mTrackSegments;
    }
}
