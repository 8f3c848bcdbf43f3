// Stand-in for android-gpx-parser (io.ticofab.androidgpxparser), written for this app's callers:
// a parsed GPX file.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Gpx {

    private final List<Track> mTracks;

    public Gpx(List<Track> tracks) {
        mTracks = tracks;
    }

    public List<Track> getTracks() {
        return mTracks;
    }
}
