// Stand-in for the Google Photos Library API server (https://photoslibrary.googleapis.com), written
// for this app's calls (MediaLoadingTaskGooglePhotos): a loopback HTTP server whose library is a
// photo folder's photos and videos (subfolders included), its albums being the folder's
// subfolders. It answers mediaItems (list), mediaItems:search (albumId, or filters: FAVORITES
// feature = EXIF rating 5, includeArchivedMedia: nothing is archived here, mediaTypeFilter),
// mediaItems/{id}, mediaItems:batchGet, albums (with cover and count), each with pageSize,
// pageToken and fields, and the items' baseUrl downloads (any "=..." size suffix; the file comes
// at its own size). baseUrls expire after an hour, as Google's do. Items are newest first (EXIF
// time taken, read as UTC); descriptions come from the photos' EXIF (or XMP) description. API
// calls need a bearer token (any).
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.photos.PhotosServer -Dexec.args="PORT FOLDER"
// and start the app with the system property google.photos.baseUrl=http://127.0.0.1:PORT
package standin.photos;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.google.ApiServer;
import standin.google.PhotoFolder;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PhotosServer extends ApiServer {

    private static final DateTimeFormatter EXIF_TIME = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss");

    public PhotosServer(int port, File folder, long linkLifetimeMillis) throws IOException {
        super(port, folder, linkLifetimeMillis);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
        File folder = new File(args.length > 1 ? args[1] : "stubs/sample-photos");
        PhotosServer server = new PhotosServer(port, folder, DEFAULT_LINK_LIFETIME_MILLIS);
        server.start();
        System.out.println("Google Photos stand-in for " + folder.getAbsolutePath() + " at " + server.url() + " (google.photos.baseUrl)");
        Thread.currentThread().join();
    }

    @Override
    protected void handle(HttpExchange exchange, String path, Map<String, List<String>> query) throws Exception {
        String fields = first(query, "fields");
        if (path.startsWith("/lr/")) {
            sendLinked(exchange, path.substring("/lr/".length()));
        } else if (!path.startsWith("/v1/")) {
            sendError(exchange, 404, "NOT_FOUND", "Not found: " + path);
        } else if (!authorized(exchange)) {
            return;
        } else if (path.equals("/v1/mediaItems") || path.equals("/v1/mediaItems:search")) {
            JSONObject search = path.endsWith(":search") ? new JSONObject(body(exchange)) : new JSONObject();
            String pageSize = search.has("pageSize") ? String.valueOf(search.get("pageSize")) : first(query, "pageSize");
            String pageToken = search.has("pageToken") ? String.valueOf(search.get("pageToken")) : first(query, "pageToken");
            List<PhotoFolder.Entry> items = search(exchange, search);
            if (items != null) sendPage(exchange, "mediaItems", items, pageSize, pageToken, 25, 100, fields);
        } else if (path.equals("/v1/mediaItems:batchGet")) {
            List<String> ids = query.getOrDefault("mediaItemIds", new ArrayList<>());
            if (ids.isEmpty() || ids.size() > 50) {
                sendError(exchange, 400, "INVALID_ARGUMENT", "Request must have between 1 and 50 media item ids.");
                return;
            }
            JSONArray results = new JSONArray();
            for (String id : ids) {
                PhotoFolder.Entry entry = mFolder.find(id);
                results.put(entry == null || entry.isFolder()
                        ? new JSONObject().put("status", new JSONObject().put("code", 5).put("message", "NOT_FOUND"))
                        : new JSONObject().put("mediaItem", mediaItem(entry)));
            }
            sendJson(exchange, new JSONObject().put("mediaItemResults", results), fields);
        } else if (path.startsWith("/v1/mediaItems/")) {
            PhotoFolder.Entry entry = mFolder.find(path.substring("/v1/mediaItems/".length()));
            if (entry == null || entry.isFolder()) sendError(exchange, 404, "NOT_FOUND", "Requested entity was not found.");
            else sendJson(exchange, mediaItem(entry), fields);
        } else if (path.equals("/v1/albums")) {
            sendPage(exchange, "albums", albums(), first(query, "pageSize"), first(query, "pageToken"), 20, 50, fields);
        } else {
            sendError(exchange, 404, "NOT_FOUND", "Not found: " + path);
        }
    }

    /** The library's items the search asks for, newest first; null after answering 400. */
    private List<PhotoFolder.Entry> search(HttpExchange exchange, JSONObject search) throws Exception {
        JSONObject filters = search.optJSONObject("filters");
        String albumId = search.optString("albumId", null);
        if (albumId != null && filters != null) {
            sendError(exchange, 400, "INVALID_ARGUMENT", "albumId cannot be set with filters.");
            return null;
        }
        PhotoFolder.Entry album = albumId == null ? null : mFolder.find(albumId);
        if (albumId != null && (album == null || !album.isFolder() || album.path.isEmpty() || album.path.contains("/"))) {
            sendError(exchange, 400, "INVALID_ARGUMENT", "Invalid album ID.");
            return null;
        }
        JSONObject featureFilter = filters == null ? null : filters.optJSONObject("featureFilter");
        boolean favoritesOnly = featureFilter != null && featureFilter.optJSONArray("includedFeatures") != null
                && featureFilter.getJSONArray("includedFeatures").toString().contains("\"FAVORITES\"");
        JSONObject mediaTypeFilter = filters == null ? null : filters.optJSONObject("mediaTypeFilter");
        String mediaTypes = mediaTypeFilter == null ? "ALL_MEDIA" : String.valueOf(mediaTypeFilter.optJSONArray("mediaTypes"));

        List<PhotoFolder.Entry> items = new ArrayList<>();
        for (PhotoFolder.Entry entry : mFolder.entries()) {
            if (entry.isFolder() || (album != null && !entry.path.startsWith(album.path + "/"))) continue;
            if (favoritesOnly && entry.rating < 5) continue;
            boolean photo = entry.mimeType.startsWith("image/");
            if (!mediaTypes.contains("ALL_MEDIA") && !mediaTypes.contains(photo ? "PHOTO" : "VIDEO")) continue;
            items.add(entry);
        }
        items.sort(Comparator.comparing(PhotosServer::creationTime).reversed());
        return items;
    }

    private void sendPage(HttpExchange exchange, String name, List<?> list, String pageSize, String pageToken, int defaultSize, int maxSize, String fields) throws Exception {
        int size = pageSize == null ? defaultSize : Math.max(1, Math.min(maxSize, Integer.parseInt(pageSize)));
        int start = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            Object item = list.get(i);
            page.put(item instanceof PhotoFolder.Entry ? mediaItem((PhotoFolder.Entry) item) : item);
        }
        JSONObject json = new JSONObject();
        if (page.length() > 0) json.put(name, page);
        if (start + size < list.size()) json.put("nextPageToken", String.valueOf(start + size));
        sendJson(exchange, json, fields);
    }

    /** Each subfolder of the folder, by name, with its items' count and its newest item as cover. */
    private List<JSONObject> albums() throws Exception {
        List<JSONObject> albums = new ArrayList<>();
        List<PhotoFolder.Entry> entries = mFolder.entries();
        for (PhotoFolder.Entry folder : entries) {
            if (!folder.isFolder() || folder.path.isEmpty() || folder.path.contains("/")) continue;
            PhotoFolder.Entry cover = null;
            int count = 0;
            for (PhotoFolder.Entry entry : entries) {
                if (entry.isFolder() || !entry.path.startsWith(folder.path + "/")) continue;
                count++;
                if (cover == null || creationTime(entry).compareTo(creationTime(cover)) > 0) cover = entry;
            }
            JSONObject album = new JSONObject().put("id", folder.id).put("title", folder.name());
            if (count > 0) {
                album.put("mediaItemsCount", String.valueOf(count))
                        .put("coverPhotoBaseUrl", link("/lr/", cover)).put("coverPhotoMediaItemId", cover.id);
            }
            albums.add(album);
        }
        albums.sort(Comparator.comparing(album -> album.optString("title")));
        return albums;
    }

    private JSONObject mediaItem(PhotoFolder.Entry entry) throws Exception {
        JSONObject metadata = new JSONObject().put("creationTime", creationTime(entry));
        if (entry.width > 0) metadata.put("width", String.valueOf(entry.width)).put("height", String.valueOf(entry.height));
        metadata.put(entry.mimeType.startsWith("image/") ? "photo" : "video", new JSONObject());
        JSONObject item = new JSONObject().put("id", entry.id).put("baseUrl", link("/lr/", entry))
                .put("mimeType", entry.mimeType).put("filename", entry.name()).put("mediaMetadata", metadata);
        if (entry.description != null) item.put("description", entry.description);
        return item;
    }

    /** RFC 3339 in UTC: the EXIF time taken (read as UTC), else the file's time. */
    private static String creationTime(PhotoFolder.Entry entry) {
        if (entry.timeTaken != null) {
            try {
                return LocalDateTime.parse(entry.timeTaken, EXIF_TIME).toInstant(ZoneOffset.UTC).toString();
            } catch (Exception ignored) {
            }
        }
        return Instant.ofEpochMilli(entry.file.lastModified()).toString();
    }
}
