// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// a drive item with the fields the app reads, parsed from the OneDrive API's JSON (id, name,
// size, folder, photo, location, parentReference, createdDateTime and the expanded thumbnails).
// A field missing from the answer stays null.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.serializer.CalendarSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Only the fields below are parsed, by hand; the SDK's Item has many more properties, such as
 * webUrl, file and description, that never get set here.
 */
public class Item {

    public String id;

    public String name;

    public Long size;

    public Folder folder;

    public Photo photo;

    public Location location;

    public ItemReference parentReference;

    public Calendar createdDateTime;

    public transient ThumbnailSetCollectionPage thumbnails;

    static Item fromJson(final JSONObject json) throws JSONException {
        Item item = new Item();
        item.id = string(json, "id");
        item.name = string(json, "name");
        item.size = json.isNull("size") ? null : json.getLong("size");
        item.createdDateTime = calendar(json, "createdDateTime");
        if (!json.isNull("folder")) {
            item.folder = new Folder();
        }
        JSONObject photo = json.optJSONObject("photo");
        if (photo != null) {
            item.photo = new Photo();
            item.photo.takenDateTime = calendar(photo, "takenDateTime");
        }
        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            item.location = new Location();
            item.location.latitude = location.isNull("latitude") ? null : location.getDouble("latitude");
            item.location.longitude = location.isNull("longitude") ? null : location.getDouble("longitude");
        }
        JSONObject parentReference = json.optJSONObject("parentReference");
        if (parentReference != null) {
            item.parentReference = new ItemReference();
            // Only path is read; the SDK's ItemReference also has driveId and id.
            item.parentReference.path = string(parentReference, "path");
        }
        JSONArray thumbnails = json.optJSONArray("thumbnails");
        if (thumbnails != null) {
            List<ThumbnailSet> sets = new ArrayList<>();
            for (int i = 0; i < thumbnails.length(); i++) {
                JSONObject setJson = thumbnails.getJSONObject(i);
                ThumbnailSet set = new ThumbnailSet();
                // Only small and large are read; the SDK's ThumbnailSet also has medium and
                // source.
                set.small = thumbnail(setJson, "small");
                set.large = thumbnail(setJson, "large");
                sets.add(set);
            }
            item.thumbnails = new ThumbnailSetCollectionPage(sets);
        }
        return item;
    }

    private static String string(final JSONObject json, final String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    private static Calendar calendar(final JSONObject json, final String key) throws JSONException {
        String text = string(json, key);
        return text == null ? null : CalendarSerializer.deserialize(text);
    }

    private static Thumbnail thumbnail(final JSONObject set, final String size) throws JSONException {
        JSONObject json = set.optJSONObject(size);
        if (json == null) {
            return null;
        }
        Thumbnail thumbnail = new Thumbnail();
        thumbnail.url = string(json, "url");
        return thumbnail;
    }
}
