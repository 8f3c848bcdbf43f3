// Stand-in for the Google Drive server (Drive API v3 at https://www.googleapis.com/), written for
// this app's calls through google-api-services-drive: a loopback HTTP server whose "My Drive" is
// a photo folder (subfolders are Drive folders). It answers files.list (q, orderBy, pageSize,
// pageToken, fields), files.get (fields, and alt=media downloads), and the thumbnailLink and
// webContentLink of each photo; thumbnail links expire after an hour, as Drive's do. Photos carry
// their EXIF time and GPS position as imageMediaMetadata. API calls need a bearer token (any).
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.drive.DriveServer -Dexec.args="PORT FOLDER"
// and start the app with the system property google.drive.rootUrl=http://127.0.0.1:PORT/
package standin.drive;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.google.ApiServer;
import standin.google.PhotoFolder;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Routes requests by path. /thumbnail/ links and /uc downloads are sent without a token check.
 * /drive/v3/files goes to list and /drive/v3/files/ID to get, once authorized passes. Both build
 * file JSON in toJson and cut it down to the fields mask.
 */
public class DriveServer extends ApiServer {

    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String FILES = "/drive/v3/files";

    public DriveServer(int port, File folder, long linkLifetimeMillis) throws IOException {
        super(port, folder, linkLifetimeMillis);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        File folder = new File(args.length > 1 ? args[1] : "stubs/sample-photos");
        DriveServer server = new DriveServer(port, folder, DEFAULT_LINK_LIFETIME_MILLIS);
        server.start();
        System.out.println("Google Drive stand-in for " + folder.getAbsolutePath() + " at " + server.url() + "/ (google.drive.rootUrl)");
        Thread.currentThread().join();
    }

    @Override
    protected void handle(HttpExchange exchange, String path, Map<String, List<String>> query) throws Exception {
        if (path.startsWith("/thumbnail/")) {
            sendLinked(exchange, path.substring("/thumbnail/".length()));
        } else if (path.equals("/uc")) {
            PhotoFolder.Entry entry = mFolder.find(String.valueOf(first(query, "id")));
            if (entry == null || entry.isFolder()) sendError(exchange, 404, "notFound", "Not found.");
            else sendFile(exchange, entry);
        } else if (!path.equals(FILES) && !path.startsWith(FILES + "/")) {
            sendError(exchange, 404, "notFound", "Not found: " + path);
        } else if (authorized(exchange)) {
            if (path.equals(FILES)) list(exchange, query);
            else get(exchange, path.substring(FILES.length() + 1), query);
        }
    }

    private void get(HttpExchange exchange, String fileId, Map<String, List<String>> query) throws Exception {
        List<PhotoFolder.Entry> entries = mFolder.entries();
        PhotoFolder.Entry entry = fileId.equals("root") ? entries.get(0) : mFolder.find(fileId);
        if (entry == null) {
            sendError(exchange, 404, "notFound", "File not found: " + fileId + ".");
        } else if ("media".equals(first(query, "alt"))) {
            if (entry.isFolder()) sendError(exchange, 403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
            else sendFile(exchange, entry);
        } else {
            String fields = first(query, "fields");
            sendJson(exchange, toJson(entry), fields != null ? fields : "kind,id,name,mimeType");
        }
    }

    private void list(HttpExchange exchange, Map<String, List<String>> query) throws Exception {
        Predicate<PhotoFolder.Entry> filter;
        Comparator<PhotoFolder.Entry> order;
        try {
            filter = DriveQuery.parse(first(query, "q"));
            order = order(first(query, "orderBy"));
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
            return;
        }
        List<PhotoFolder.Entry> found = new ArrayList<>();
        for (PhotoFolder.Entry entry : mFolder.entries()) {
            if (!entry.path.isEmpty() && filter.test(entry)) found.add(entry);
        }
        if (order != null) found.sort(order);

        String pageSize = first(query, "pageSize");
        String pageToken = first(query, "pageToken");
        int size = Math.max(1, Math.min(1000, pageSize == null ? 100 : Integer.parseInt(pageSize)));
        // The page token is the bare start offset as a decimal number, not an opaque token as
        // Drive gives. A token that is not a number ends in the 500 error.
        int start = pageToken == null ? 0 : Integer.parseInt(pageToken);
        JSONArray files = new JSONArray();
        for (int i = start; i < Math.min(found.size(), start + size); i++) files.put(toJson(found.get(i)));
        JSONObject json = new JSONObject().put("kind", "drive#fileList").put("incompleteSearch", false).put("files", files);
        if (start + size < found.size()) json.put("nextPageToken", String.valueOf(start + size));
        String fields = first(query, "fields");
        sendJson(exchange, json, fields != null ? fields : "kind,incompleteSearch,nextPageToken,files(kind,id,name,mimeType)");
    }

    /** orderBy: comma-separated keys (createdTime, modifiedTime, name, folder), each optionally "desc". */
    private static Comparator<PhotoFolder.Entry> order(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) return null;
        Comparator<PhotoFolder.Entry> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<PhotoFolder.Entry> key;
            switch (words[0]) {
                case "createdTime":
                case "modifiedTime":
                    // createdTime sorts by the same last-modified time, since toJson gives both
                    // times that value, while Drive keeps a separate creation time. Keys that
                    // Drive also accepts, such as starred or recency, get a 400 here.
                    key = Comparator.comparingLong(entry -> entry.file.lastModified());
                    break;
                case "name":
                    key = Comparator.comparing(PhotoFolder.Entry::name);
                    break;
                case "folder":
                    key = Comparator.comparing(entry -> !entry.isFolder());
                    break;
                default:
                    throw new IllegalArgumentException("orderBy " + words[0]);
            }
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) key = key.reversed();
            order = order == null ? key : order.thenComparing(key);
        }
        return order;
    }

    private JSONObject toJson(PhotoFolder.Entry entry) throws Exception {
        String modified = Instant.ofEpochMilli(entry.file.lastModified()).toString();
        JSONObject json = new JSONObject().put("kind", "drive#file").put("id", entry.id)
                .put("name", entry.path.isEmpty() ? "My Drive" : entry.name())
                .put("mimeType", entry.isFolder() ? FOLDER_MIME_TYPE : entry.mimeType)
                .put("trashed", false).put("starred", false)
                .put("createdTime", modified).put("modifiedTime", modified);
        if (entry.parentId != null) json.put("parents", new JSONArray().put(entry.parentId));
        if (entry.isFolder()) return json;

        json.put("size", String.valueOf(entry.file.length()))
                .put("webContentLink", url() + "/uc?id=" + entry.id + "&export=download");
        if (entry.description != null) json.put("description", entry.description);
        if (entry.mimeType.startsWith("image/")) {
            json.put("thumbnailLink", link("/thumbnail/", entry) + "=s220");
            JSONObject metadata = new JSONObject().put("width", entry.width).put("height", entry.height);
            if (entry.timeTaken != null) metadata.put("time", entry.timeTaken);
            if (entry.latitude != null) metadata.put("location", new JSONObject().put("latitude", entry.latitude).put("longitude", entry.longitude));
            json.put("imageMediaMetadata", metadata);
        }
        return json;
    }
}
