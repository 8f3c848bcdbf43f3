/*
 * Holds one photo or video for display, map clustering and image caching. The LatLng position and
 * the two Uris are transient, and each time one is set it is copied into plain mirror fields by
 * syncToSerializable, so after deserialization syncFromSerializable must be called to rebuild
 * them. Equality and hashing depend only on media type, key and name, and the hash is cached and
 * refreshed by setKey and setName. When no Uri was set, the content and thumbnail Uris are built
 * from the key by the content provider loaders, and cache keys come from CacheKeyHelper.
 */
package com.obvevex.photos.data.model;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.utils.DropboxPicassoClient;
import com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.images.CPImageLoader;
import com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.videos.CPVideoLoader;
import com.obvevex.photos.data.loader.utils.DynamicUriHelper;
import com.obvevex.photos.data.model.helper.CacheKeyHelper;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.UriHelper;
import com.obvevex.photos.utils.parser_formatter.LocationHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;
import java.util.regex.Pattern;

public class MediaItem implements ClusterItem, Serializable {

    /**
     * Fixed so that serialized items stay readable while the class keeps a compatible shape.
     */
    private static final long serialVersionUID = 6529685098267757690L;

    /**
     * Matched against the whole lowercased mime type or extension, so "image/jpeg", "jpg" and
     * "image/heic" match while "image/png" does not.
     */
    public static Pattern exifMimeTypePattern = Pattern.compile(".*jpeg|.*jpg|.*heic|.*heif", Pattern.CASE_INSENSITIVE);

    private String key;
    private String name;
    private Byte mediaType;
    private Boolean canStoreExif;
    private String folderName;
    private String description;
    private Calendar dateTaken;
    private Long size;

    /**
     * Not serializable itself; its latitude and longitude live in the two mirror fields below.
     */
    private transient LatLng geoLocation;
    private Double _geoLocationSerializableLatitude;
    private Double _geoLocationSerializableLongitude;
    private Boolean geoLocationIsEstimated;
    /**
     * Read through getCountryName for the country alone, or through getResolvedLocationName for
     * the full stored text.
     */
    private String countryName; // may hold the country combined with a resolved location

    private transient Uri uri;
    private String _uriSerializable;
    private transient Uri thumbUri;
    private String _thumbUriSerializable;
    private Short rating;
    private String keywords;

    /**
     * Transient and not mirrored, so it resets to null after deserialization and is not copied by
     * the copy constructor.
     */
    private transient Boolean dropboxPicassoClientActive;

    /**
     * Cached result of calculateHashCode, serialized with the item, so equal items keep matching
     * hashes without recomputation.
     */
    private int hashCode;

    public MediaItem() {}

    /**
     * Main constructor
     */
    public MediaItem(String key, String name, String description, Byte mediaType, Boolean canStoreExif, String folderName, Calendar dateTaken, Long size, LatLng position, Short rating, String countryName, String keywords) {
        this.key = key;
        this.mediaType = mediaType;
        // Key and media type are assigned before setName because setName computes the cached hash
        // from all three; key and name must be non-null, as calculateHashCode calls hashCode on
        // them.
        this.setName(name);
        this.canStoreExif = canStoreExif;
        this.folderName = folderName;
        this.description = description;
        this.dateTaken = dateTaken;
        this.size = size;
        this.geoLocation = position;
        // Always cleared here; the copy constructor carries the estimated flag over afterwards.
        this.geoLocationIsEstimated = false;
        this.rating = rating;
        this.countryName = countryName;
        this.keywords = keywords;

        // A null target mirrors every transient field at once, including clearing the Uri mirrors,
        // which are still null here.
        syncToSerializable(null);
    }

    /**
     * This constructor resembles the above one. The final object will be the same.
     */
    public MediaItem(String key, String name, String description, Byte mediaType, String mimeType, String folderName, Calendar dateTaken, Long size, LatLng position, Short rating, String countryName, String keywords) {
        // Only the EXIF capability is derived from the mime type; for example "image/jpeg" gives
        // true, while "video/mp4" or a null mime type gives false.
        this(key, name, description, mediaType, mimeType!=null && exifMimeTypePattern.matcher(mimeType.toLowerCase()).matches(), folderName, dateTaken, size, position, rating, countryName, keywords);
    }

    public MediaItem(String key, String name, String description, Byte mediaType, String mimeType, String folderName, Calendar dateTaken, Long size) {
        // Without a known rating the item gets -1, which MediaPicker's 0 to 5 rating scan never
        // matches.
        this(key, name, description, mediaType, mimeType, folderName, dateTaken, size, null, (short) -1, null, null);
    }

    public MediaItem(String key, String name, Byte mediaType, String mimeType) {
        this(key, name, null, mediaType, mimeType, null, null, null);
    }

    public MediaItem(String key, String name, Calendar dateTaken, Byte mediaType, String mimeType) {
        this(key, name, null, mediaType, mimeType, null, dateTaken, null);
    }

    /**
     * This constructor copies the data from the passed object
     */
    public MediaItem(MediaItem mediaItem) {
        // Uri, thumbUri and the Picasso flag are not carried over; a (0,0) position becomes null
        // through getPosition(), and the full resolved location name is kept.
        this(mediaItem.getKey(), mediaItem.getName(), mediaItem.getDescription(), mediaItem.getMediaType(), mediaItem.canStoreExif(), mediaItem.getFolderName(), mediaItem.getDateTaken(), mediaItem.getSize(), mediaItem.getPosition(), mediaItem.getRating(), mediaItem.getResolvedLocationName(), mediaItem.getKeywords());
        this.geoLocationIsEstimated = mediaItem.isGeoLocationEstimated();
    }

    /**
     * Byte codes stored in mediaType; getUri and getMimeType branch on them.
     */
    public abstract class MediaType {
        public static final byte VIDEO = 0;
        public static final byte IMAGE = 1;
    }

    /**
     * Copies the transient fields into their serializable counterparts
     */
    private void syncToSerializable(String nameOfTarget) {
        // A null source clears the mirrored value.
        if (nameOfTarget == null || nameOfTarget.equals("geoLocation")) {
            // Both mirror values are set or cleared together, which syncFromSerializable relies on
            // when it needs both to rebuild a LatLng.
            if (geoLocation != null) {
                this._geoLocationSerializableLatitude = geoLocation.latitude;
                this._geoLocationSerializableLongitude = geoLocation.longitude;
            } else {
                this._geoLocationSerializableLatitude = null;
                this._geoLocationSerializableLongitude = null;
            }
        }
        if (nameOfTarget == null || nameOfTarget.equals("uri")) {
            if (uri != null) {
                this._uriSerializable = uri.toString();
            } else {
                this._uriSerializable = null;
            }
        }
        if (nameOfTarget == null || nameOfTarget.equals("thumbUri")) {
            if (thumbUri != null) {
                this._thumbUriSerializable = thumbUri.toString();
            } else {
                this._thumbUriSerializable = null;
            }
        }
    }

    /**
     * Data from serialized get restored.
     */
    public void syncFromSerializable() {
        // A mirror that is null leaves the current transient field untouched rather than clearing
        // it.
        if (this._geoLocationSerializableLatitude != null && this._geoLocationSerializableLongitude != null) {
            geoLocation = new LatLng(this._geoLocationSerializableLatitude, this._geoLocationSerializableLongitude);
        }
        if (this._uriSerializable != null) {
            uri = Uri.parse(this._uriSerializable);
        }
        if (this._thumbUriSerializable != null) {
            thumbUri = Uri.parse(this._thumbUriSerializable);
        }
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // Only the Uri mirror is refreshed, leaving the other mirrors as they are.
        syncToSerializable("uri");
    }

    public void setPicassoClientActive(Boolean active) {
        // Decides whether getPicasso hands out the Dropbox client.
        this.dropboxPicassoClientActive = active;
    }

    public void setThumbUri(Uri thumbUri) {

        this.thumbUri = thumbUri;
        syncToSerializable("thumbUri");
    }

    /**
     * Throws when the Uri cannot be resolved to a file; the result is always typed as an image,
     * keyed by the Uri string, with no date or size.
     */
    public static MediaItem fromUri(Context context, Uri uri) throws Exception {
        File file = UriHelper.getFileForUri(context, uri);
        if (file == null) {
            throw new Exception(String.format("File '%s' not found", uri));
        }
        String fullPath = file.getAbsolutePath();
        // For "/sdcard/DCIM/trip.photo.jpg" the extension is "jpg", the file name "trip.photo.jpg"
        // and the bare name "trip.photo"; the extension then serves as the mime type for the EXIF
        // check.
        String typeExtension = fullPath.substring(fullPath.lastIndexOf(".") + 1);
        String fullName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
        String justName = fullName.replace("." + typeExtension, "");
        MediaItem mediaItem = new MediaItem(uri.toString(), justName, "", MediaType.IMAGE, typeExtension, "", null, null);
        return mediaItem;
    }

    public Calendar getDateTaken() {
        return this.dateTaken;
    }

    public Boolean setDateTaken(Calendar calendar) {
        // A null date is ignored and reported as no change.
        if (calendar == null) {
            return false;
        }
        // Compares references, so an equal but different Calendar instance still counts as a
        // change and returns true.
        if (dateTaken != calendar) {
            this.dateTaken = calendar;
            return true;
        } else {
            return false;
        }
    }

    public String getKey() {
        return this.key;
    }

    public static int calculateHashCode(Byte mediaType, String key, String name) {
        // Simple sum of the three hashes; a null media type adds zero.
        return (mediaType != null ? mediaType.hashCode() : 0) + key.hashCode() + name.hashCode();
    }

    public void setKey(String key) {
        this.key = key;
        this.hashCode = calculateHashCode(this.mediaType, this.key, this.name);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        this.hashCode = calculateHashCode(this.mediaType, this.key, this.name);
    }

    public String getDescription() {
        return this.description;
    }

    public Byte getMediaType() {
        return this.mediaType;
    }

    public Boolean canStoreExif() {
        return this.canStoreExif;
    }

    public Boolean isGeoLocationEstimated() {
        return this.geoLocationIsEstimated;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getCountryName() {
        // A stored value that combines a country with a resolved location is cut down to its
        // country part.
        if (LocationHelper.containsBothCountryAndLocation(this.countryName)) {
            return LocationHelper.getCountryFromResolvedLocation(this.countryName);
        }
        return this.countryName;
    }

    public String getResolvedLocationName() {
        return this.countryName;
    }

    public void setResolvedLocationName(String name) {
        this.countryName = name;
    }

    public Short getRating() {
        return this.rating;
    }

    public Boolean setRating(Short rating) {
        // Returns false only when the new rating equals a non-null current one; a null current
        // rating is always replaced.
        if (this.rating != null && this.rating.equals(rating)) {
            return false;
        }
        this.rating = rating;
        return true;
    }

    public String getKeywords() {
        return this.keywords;
    }

    public Boolean setKeywords(String keywords) {
        if (this.keywords != null && this.keywords.equals(keywords)) {
            return false;
        }
        this.keywords = keywords;
        return true;
    }

    public Long getSize() {
        return this.size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Boolean setPosition(LatLng latLng) {
        // Reference comparison, as in setDateTaken; on change, only the position mirror is
        // refreshed.
        if (geoLocation != latLng) {
            this.geoLocation = latLng;
            syncToSerializable("geoLocation");
            return true;
        } else {
            return false;
        }
    }

    public Boolean setEstimatedPosition(LatLng latLng) {
        // The estimated flag is set even when the position is unchanged and setPosition returns
        // false.
        geoLocationIsEstimated = true;
        return setPosition(latLng);
    }

    public void resetEstimatedPositionFlag() {
        geoLocationIsEstimated = false;
    }

    public String getMimeType(Context context) {
        String mimeType = null;
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            // The local content provider can report the mime type directly
            mimeType = context.getContentResolver().getType(getUri());
        }
        return mimeType != null ? mimeType : (this.mediaType == MediaType.IMAGE ? "image/*" : "video/*");
    }

    public Uri getUri() {
        // If there is an uri known, return this one
        if (uri != null) {
            return DynamicUriHelper.treatUri(uri);
        }

        // Otherwise build it from the key
        Uri uri = null;
        // Builds the content Uri from the key with a throwaway loader for the matching media type.
        if (this.mediaType == MediaType.IMAGE) {
            uri = new CPImageLoader(null/*No callback needed here*/).getUri(this.getKey());
        }
        else if (this.mediaType == MediaType.VIDEO) {
            uri = new CPVideoLoader(null/*No callback needed here*/).getUri(this.getKey());
        }

        return DynamicUriHelper.treatUri(uri);
    }

    public Uri getThumbUri() {
        if (thumbUri != null) {
            // Without its own thumbnail Uri an item shows its full content Uri.
            return DynamicUriHelper.treatUri(DynamicUriHelper.treatUri(thumbUri));
        }
        return getUri();
    }

    public Picasso getPicasso() {
        Picasso picasso = null;
        // Gives null unless the flag was explicitly set to true.
        if (dropboxPicassoClientActive != null && dropboxPicassoClientActive) {
            picasso = DropboxPicassoClient.getPicasso();
        }
        return picasso;
    }

    /**
     * @return String - To be displayed on UI
     */
    @Override
    public String toString() {
        return this.getTitle();
    }

    @Override
    public boolean equals(Object other) {
        // The cached hash sum is a quick pre-check; key, name and type are then compared one by one.
        if (!(other instanceof MediaItem) || other.hashCode() != this.hashCode()) {
            return false;
        }
        MediaItem o = (MediaItem) other;
        return Objects.equals(this.mediaType, o.mediaType) && Objects.equals(this.key, o.key) && Objects.equals(this.name, o.name);
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public LatLng getPosition() {
        // A position of exactly (0,0) is treated as no location, so such items return null here
        // and are kept off the map.
        if (this.geoLocation != null && (this.geoLocation.longitude != 0.0d || this.geoLocation.latitude != 0.0d)) {
            return this.geoLocation;
        } else {
            return null;
        }
    }

    /**
     * Returns the stored value even when it is (0,0).
     */
    public LatLng getRawPosition() {
        return geoLocation;
    }

    @Override
    public String getTitle() {
        return this.getName();
    }

    public String getCacheKey(boolean isFull) {
        // Whether this is keyed by title or by key depends on a user preference; see
        // CacheKeyHelper.
        return CacheKeyHelper.getCacheKey(this, isFull);
    }

    @Override
    public String getSnippet() { return null; }
}
