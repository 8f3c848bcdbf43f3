// Part of the stand-ins for Google's servers (standin.drive.DriveServer, standin.photos.PhotosServer),
// written for this app's calls: a photo folder seen as a Google library. Every subfolder and every
// image or video file (known by its extension) is an entry with a stable id made from its path;
// photos carry what their EXIF/XMP holds (time taken, GPS, description, rating, size), read with
// commons-imaging. The folder is walked again on each call, so changes show at once.
package standin.google;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo;

import java.awt.Dimension;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoFolder {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "webp", "image/webp",
                "heic", "image/heic", "mp4", "video/mp4", "mov", "video/quicktime", "3gp", "video/3gpp", "webm", "video/webm"};
        for (int i = 0; i < pairs.length; i += 2) MIME_TYPES.put(pairs[i], pairs[i + 1]);
    }

    private static final Pattern XMP_DESCRIPTION = Pattern.compile("<dc:description>.*?<rdf:li[^>]*>(.*?)</rdf:li>", Pattern.DOTALL);

    /** A subfolder (mimeType null) or a photo/video of the folder. */
    public static class Entry {
        public final String id;
        public final String parentId;
        /** Path below the folder, "/"-separated; "" for the folder itself. */
        public final String path;
        public final File file;
        public final String mimeType;
        /** EXIF time taken, "yyyy:MM:dd HH:mm:ss", or null. */
        public String timeTaken;
        public Double latitude;
        public Double longitude;
        public String description;
        public int rating;
        public int width;
        public int height;

        Entry(String path, String parentId, File file, String mimeType) {
            this.id = idOf(path);
            this.parentId = parentId;
            this.path = path;
            this.file = file;
            this.mimeType = mimeType;
        }

        public boolean isFolder() {
            return mimeType == null;
        }

        public String name() {
            return path.isEmpty() ? file.getName() : path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private final File mRoot;
    /** Metadata already read, by path, kept while the file's time and length stay the same. */
    private final Map<String, Entry> mRead = new HashMap<>();

    public PhotoFolder(File root) {
        mRoot = root;
    }

    public static String idOf(String path) {
        return "1" + Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    /** The folder itself first, then every entry below it, folders before their contents. */
    public synchronized List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry("", null, mRoot, null));
        walk(mRoot, "", entries);
        return entries;
    }

    public Entry find(String id) {
        for (Entry entry : entries()) {
            if (entry.id.equals(id)) return entry;
        }
        return null;
    }

    private void walk(File dir, String path, List<Entry> entries) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            String childPath = path.isEmpty() ? file.getName() : path + "/" + file.getName();
            if (file.isDirectory()) {
                entries.add(new Entry(childPath, idOf(path), file, null));
                walk(file, childPath, entries);
            } else {
                String name = file.getName();
                String mimeType = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
                if (mimeType != null) entries.add(read(new Entry(childPath, idOf(path), file, mimeType)));
            }
        }
    }

    private Entry read(Entry entry) {
        Entry known = mRead.get(entry.path);
        if (known != null && known.file.lastModified() == entry.file.lastModified() && known.file.length() == entry.file.length()) {
            return known;
        }
        if (entry.mimeType.startsWith("image/")) {
            try {
                Dimension size = Imaging.getImageSize(entry.file);
                entry.width = size.width;
                entry.height = size.height;
                ImageMetadata metadata = Imaging.getMetadata(entry.file);
                TiffImageMetadata exif = metadata instanceof JpegImageMetadata ? ((JpegImageMetadata) metadata).getExif() : null;
                if (exif != null) {
                    entry.timeTaken = string(exif, ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                    entry.description = string(exif, TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION);
                    TiffField rating = exif.findField(MicrosoftTagConstants.EXIF_TAG_RATING);
                    if (rating != null) entry.rating = rating.getIntValue();
                    TiffImageMetadata.GPSInfo gps = exif.getGPS();
                    if (gps != null) {
                        entry.latitude = gps.getLatitudeAsDegreesNorth();
                        entry.longitude = gps.getLongitudeAsDegreesEast();
                    }
                }
                if (entry.description == null) {
                    // The app itself writes GPS text into the XMP dc:description.
                    String xmp = Imaging.getXmpXml(entry.file);
                    Matcher matcher = xmp == null ? null : XMP_DESCRIPTION.matcher(xmp);
                    if (matcher != null && matcher.find()) entry.description = matcher.group(1).trim();
                }
            } catch (Exception e) {
                System.err.println("PhotoFolder: can't read the metadata of " + entry.file + ": " + e);
            }
        }
        mRead.put(entry.path, entry);
        return entry;
    }

    private static String string(TiffImageMetadata exif, TagInfo tag) throws Exception {
        TiffField field = exif.findField(tag);
        String value = field == null ? null : field.getStringValue().trim();
        return value == null || value.isEmpty() ? null : value;
    }
}
