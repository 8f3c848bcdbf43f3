// Stand-in for android-gpx-parser (io.ticofab.androidgpxparser), written for this app's callers:
// reads the tracks of a GPX file (<gpx><trk><trkseg><trkpt lat lon><time>) with an XmlPullParser.
// A document whose root is not <gpx> (e.g. KML) throws XmlPullParserException, as the library does.
package io.ticofab.androidgpxparser.parser;

import android.util.Xml;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads only tracks and, for each point, latitude, longitude and time; the library's parser also
 * reads metadata and track names.
 */
public class GPXParser {

    /**
     * Parses the whole stream and closes it.
     */
    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readGpx(parser);
        } finally {
            in.close();
        }
    }

    private Gpx readGpx(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "gpx");
        List<Track> tracks = new ArrayList<>();
        while (nextChildTag(parser)) {
            if (parser.getName().equals("trk")) {
                tracks.add(readTrack(parser));
            } else {
                // Waypoints (<wpt>) and routes (<rte>) are skipped here, though the library
                // returns them in its Gpx.
                skip(parser);
            }
        }
        return new Gpx(tracks);
    }

    private Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackSegment> segments = new ArrayList<>();
        while (nextChildTag(parser)) {
            if (parser.getName().equals("trkseg")) {
                segments.add(readSegment(parser));
            } else {
                skip(parser);
            }
        }
        return new Track(segments);
    }

    private TrackSegment readSegment(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackPoint> points = new ArrayList<>();
        while (nextChildTag(parser)) {
            if (parser.getName().equals("trkpt")) {
                points.add(readTrackPoint(parser));
            } else {
                skip(parser);
            }
        }
        return new TrackSegment(points);
    }

    private TrackPoint readTrackPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        Double latitude = readCoordinate(parser, "lat");
        Double longitude = readCoordinate(parser, "lon");
        DateTime time = null;
        while (nextChildTag(parser)) {
            if (parser.getName().equals("time")) {
                time = readTime(parser);
            } else {
                // <ele> is skipped too, so points carry no elevation, unlike the library's
                // TrackPoint.
                skip(parser);
            }
        }
        return new TrackPoint(latitude, longitude, time);
    }

    private Double readCoordinate(XmlPullParser parser, String attribute) throws XmlPullParserException {
        String value = parser.getAttributeValue(null, attribute);
        if (value == null) {
            throw new XmlPullParserException("trkpt without " + attribute, parser, null);
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("Bad " + attribute + ": " + value, parser, e);
        }
    }

    private DateTime readTime(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = parser.nextText().trim();
        try {
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text);
        } catch (IllegalArgumentException e) {
            throw new XmlPullParserException("Bad time: " + text, parser, e);
        }
    }

    /**
     * Moves to the next child element of the current one; false at the current element's end.
     */
    private boolean nextChildTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG) {
                return false;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }
}
