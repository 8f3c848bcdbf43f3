// Stand-in for a PhotoPrism server, written for this app's callers (MainAppActivity.loginToPhotoPrism,
// refreshPhotoPrismDownloadToken, MediaLoadingTaskPhotoPrism, ProviderUtils.getVideoUriString): a loopback
// HTTP server that serves the photos and videos of one folder, with positions and dates read from their EXIF.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.photoprism.PhotoPrismServer -Dexec.args="PORT FOLDER [USER PASSWORD]"
package standin.photoprism;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class PhotoPrismServer {

    private static final String API = "/api/v1/";

    private final HttpServer server;
    private final String user;
    private final String password;
    private final String downloadToken = randomHex(8);
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
    private final List<JSONObject> photos = new ArrayList<>();
    private final Map<String, File> filesByHash = new HashMap<>();

    public PhotoPrismServer(int port, File folder, String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        File[] list = folder.listFiles();
        if (list == null) throw new IOException("Not a folder: " + folder);
        // Only files directly in the folder are read, and only once, here; subfolders are skipped,
        // and files added later appear only after a restart, whereas PhotoPrism indexes the
        // subfolders of its originals.
        for (File f : list) {
            String type = typeOf(f.getName());
            if (type != null) {
                JSONObject photo = describe(f, type);
                photos.add(photo);
                filesByHash.put(photo.getString("Hash"), f);
            }
        }
        // Newest first, as PhotoPrism lists them.
        photos.sort((a, b) -> b.optString("TakenAt").compareTo(a.optString("TakenAt")));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The base URL to store in the app's pref_key_photoprism_url. */
    public String getUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    private static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) return "image";
        if (n.endsWith(".mp4") || n.endsWith(".mov")) return "video";
        return null;
    }

    /** One entry of /api/v1/photos, with the fields the app reads. */
    private static JSONObject describe(File f, String type) throws Exception {
        byte[] bytes = Files.readAllBytes(f.toPath());
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hash.append(String.format("%02x", b));
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        String takenAt = rfc3339.format(new Date(f.lastModified()));
        double lat = 0, lng = 0;
        boolean favorite = false;
        if (type.equals("image")) {
            try {
                ImageMetadata metadata = Imaging.getMetadata(bytes);
                if (metadata instanceof JpegImageMetadata && ((JpegImageMetadata) metadata).getExif() != null) {
                    JpegImageMetadata jpeg = (JpegImageMetadata) metadata;
                    TiffImageMetadata.GPSInfo gps = jpeg.getExif().getGPS();
                    if (gps != null) {
                        lat = gps.getLatitudeAsDegreesNorth();
                        lng = gps.getLongitudeAsDegreesEast();
                    }
                    TiffField date = jpeg.findEXIFValueWithExactMatch(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                    if (date != null) {
                        SimpleDateFormat exif = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT);
                        exif.setTimeZone(TimeZone.getTimeZone("UTC"));
                        takenAt = rfc3339.format(exif.parse(date.getStringValue().trim()));
                    }
                    TiffField rating = jpeg.findEXIFValueWithExactMatch(MicrosoftTagConstants.EXIF_TAG_RATING);
                    favorite = rating != null && rating.getIntValue() >= 5;
                }
            } catch (Exception e) {
                System.err.println("No EXIF read from " + f + ": " + e);
            }
        }
        String sha1 = hash.toString();
        // Path and Description are always empty here, whatever folder or caption the file has.
        return new JSONObject()
                .put("UID", "p" + sha1.substring(0, 15))
                .put("Type", type)
                .put("Hash", sha1)
                .put("FileName", f.getName())
                .put("Path", "")
                .put("Description", "")
                .put("TakenAt", takenAt)
                .put("Lat", lat)
                .put("Lng", lng)
                .put("Favorite", favorite);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String session = ex.getRequestHeaders().getFirst("X-Session-Id");
            boolean signedIn = session != null && sessions.contains(session);
            if (path.equals(API + "session") && ex.getRequestMethod().equals("POST")) {
                JSONObject login = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!user.equals(login.optString("UserName")) || !password.equals(login.optString("Password"))) {
                    sendJson(ex, 401, new JSONObject().put("error", "Invalid credentials").toString());
                    return;
                }
                String id = randomHex(24);
                // Sessions are kept until the server stops and never expire, and a DELETE of the
                // session, which PhotoPrism uses to sign out, falls through to 404 here.
                sessions.add(id);
                ex.getResponseHeaders().add("X-Session-Id", id);
                sendJson(ex, 200, new JSONObject().put("id", id)
                        .put("user", new JSONObject().put("Name", user))
                        .put("config", config()).toString());
            } else if (path.equals(API + "config")) {
                if (signedIn) sendJson(ex, 200, config().toString());
                else sendJson(ex, 401, new JSONObject().put("error", "Unauthorized").toString());
            } else if (path.equals(API + "photos")) {
                if (!signedIn) {
                    sendJson(ex, 401, new JSONObject().put("error", "Unauthorized").toString());
                    return;
                }
                // Only count and offset are read; search, order and filter parameters that
                // PhotoPrism supports, such as q, are ignored.
                int count = intParam(ex, "count", 100), offset = intParam(ex, "offset", 0);
                JSONArray page = new JSONArray();
                for (int i = offset; i < Math.min(photos.size(), offset + count); i++) page.put(photos.get(i));
                sendJson(ex, 200, page.toString());
            } else if (path.startsWith(API + "t/") || path.startsWith(API + "videos/")) {
                // /api/v1/t/<hash>/<download token>/<size> and /api/v1/videos/<hash>/<download token>/<format>
                String[] parts = path.split("/");
                boolean video = path.startsWith(API + "videos/");
                if (parts.length != 7 || !parts[5].equals(downloadToken)) {
                    sendJson(ex, 403, new JSONObject().put("error", "Invalid download token").toString());
                    return;
                }
                File file = filesByHash.get(parts[4]);
                if (file != null && typeOf(file.getName()).equals(video ? "video" : "image")) {
                    String name = file.getName().toLowerCase(Locale.ROOT);
                    // Thumbnails are the original file at every size, and videos are sent
                    // unconverted yet labelled video/mp4 even for .mov, where PhotoPrism scales
                    // thumbnails and can transcode videos.
                    send(ex, 200, video ? "video/mp4" : (name.endsWith(".png") ? "image/png" : "image/jpeg"), Files.readAllBytes(file.toPath()));
                    return;
                }
                sendJson(ex, 404, new JSONObject().put("error", "Not found").toString());
            } else {
                sendJson(ex, 404, new JSONObject().put("error", "Not found").toString());
            }
        } catch (Exception e) {
            System.err.println("PhotoPrism stand-in: " + e);
            sendJson(ex, 500, "{\"error\":\"Internal server error\"}");
        }
    }

    private JSONObject config() throws Exception {
        return new JSONObject().put("downloadToken", downloadToken).put("siteUrl", getUrl() + "/");
    }

    private static int intParam(HttpExchange ex, String name, int fallback) {
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        return fallback;
    }

    private static void sendJson(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2342;
        File folder = new File(args.length > 1 ? args[1] : "stubs/sample-photos");
        String user = args.length > 2 ? args[2] : "admin";
        String password = args.length > 3 ? args[3] : "photoprism";
        PhotoPrismServer server = new PhotoPrismServer(port, folder, user, password);
        server.start();
        System.out.println("PhotoPrism stand-in on " + server.getUrl() + " (user " + user + "), photos from " + folder.getAbsolutePath());
    }
}
