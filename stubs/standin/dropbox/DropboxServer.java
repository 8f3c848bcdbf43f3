// Stand-in for the Dropbox API server (the api and content hosts of Dropbox's HTTP API v2), written
// for this app's calls through dropbox-core-sdk 5.4.6: files/list_folder (recursive, with media
// info) and files/list_folder/continue (MediaLoadingTaskDropbox), files/get_metadata with media info
// (DropboxMetadataLoadingTask: the photo's position and time taken from its EXIF) and
// files/get_thumbnail (PicassoDropboxFileThumbnailRequestHandler). The account's files are those
// of a folder on this machine ("" is the folder itself). It answers in the JSON the SDK parses and
// refuses any token but ACCESS_TOKEN with the 401 invalid_access_token error.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.dropbox.DropboxServer -Dexec.args="PORT FOLDER"
// and start the app with the system property dropbox.server=http://127.0.0.1:PORT.
package standin.dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each call under /2/files/ must carry exactly the bearer ACCESS_TOKEN. Its route then picks
 * list_folder (whose continue form rebuilds the first call's argument from the cursor),
 * get_metadata or get_thumbnail. Each of these three finds the Dropbox path with resolve,
 * describes files through metadata and answers through sendJson or send. handle closes every
 * exchange, turning parse errors into a 400 text answer and other exceptions into a 500.
 */
public class DropboxServer {
    /** The one access token this server accepts; the stand-in sign-in (com.dropbox.core.android.Auth) hands it out. */
    public static final String ACCESS_TOKEN = "standin-dropbox-access-token";
    /** Entries per list_folder page: small, so that listings go on through list_folder/continue. */
    private static final int PAGE_SIZE = 3;
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff");

    private final HttpServer mServer;
    private final File mRoot;

    private DropboxServer(int port, File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/2/files/", this::handle);
        mServer.start();
    }

    /** Serves the files of folder on 127.0.0.1:port (0 picks a free port). */
    public static DropboxServer start(int port, File folder) throws IOException {
        return new DropboxServer(port, folder);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/sample-photos");
        DropboxServer server = start(port, folder);
        System.out.println("Dropbox stand-in on http://127.0.0.1:" + server.getPort() + " serving " + server.mRoot
                + " (token " + ACCESS_TOKEN + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!("Bearer " + ACCESS_TOKEN).equals(auth)) {
                sendJson(exchange, 401, error("invalid_access_token", new JSONObject().put(".tag", "invalid_access_token")));
                return;
            }
            String route = exchange.getRequestURI().getPath().substring("/2/files/".length());
            switch (route) {
                case "list_folder":
                    listFolder(exchange, readArg(exchange, false));
                    break;
                case "list_folder/continue":
                    listFolder(exchange, new JSONObject(new String(Base64.getUrlDecoder().decode(
                            readArg(exchange, false).getString("cursor")), StandardCharsets.UTF_8)));
                    break;
                case "get_metadata":
                    getMetadata(exchange, readArg(exchange, false));
                    break;
                case "get_thumbnail":
                    getThumbnail(exchange, readArg(exchange, true));
                    break;
                default:
                    send(exchange, 400, "text/plain; charset=utf-8", ("Unknown API function: \"" + route + "\"").getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IllegalArgumentException e) {
            send(exchange, 400, "text/plain; charset=utf-8", ("Error in call: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /** RPC calls carry their argument as the JSON body, downloads in the Dropbox-API-Arg header. */
    private static JSONObject readArg(HttpExchange exchange, boolean inHeader) throws IOException, JSONException {
        if (inHeader) {
            return new JSONObject(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** The first call's argument (path, recursive, include_media_info) travels on in the cursor, with the offset reached. */
    private void listFolder(HttpExchange exchange, JSONObject arg) throws Exception {
        File folder = resolve(arg.getString("path"));
        if (folder == null || !folder.isDirectory()) {
            sendJson(exchange, 409, pathError(folder == null ? "not_found" : "not_folder"));
            return;
        }
        List<File> all = new ArrayList<>();
        if (!folder.equals(mRoot)) {
            all.add(folder);
        }
        collect(folder, arg.optBoolean("recursive"), all);

        int offset = arg.optInt("offset");
        int end = Math.min(all.size(), offset + Math.min(PAGE_SIZE, arg.optInt("limit", PAGE_SIZE)));
        JSONArray entries = new JSONArray();
        for (File file : all.subList(offset, end)) {
            entries.put(metadata(file, arg.optBoolean("include_media_info")));
        }
        String cursor = Base64.getUrlEncoder().encodeToString(
                new JSONObject(arg.toString()).put("offset", end).toString().getBytes(StandardCharsets.UTF_8));
        sendJson(exchange, 200, new JSONObject().put("entries", entries).put("cursor", cursor).put("has_more", end < all.size()));
    }

    private static void collect(File folder, boolean recursive, List<File> into) {
        for (File child : children(folder)) {
            into.add(child);
            if (recursive && child.isDirectory()) {
                collect(child, true, into);
            }
        }
    }

    private void getMetadata(HttpExchange exchange, JSONObject arg) throws Exception {
        File file = resolve(arg.getString("path"));
        if (file == null || file.equals(mRoot)) {
            sendJson(exchange, 409, pathError("not_found"));
            return;
        }
        sendJson(exchange, 200, metadata(file, arg.optBoolean("include_media_info")));
    }

    /** Scales the photo down to fit the asked size (w640h480 by default), never up. */
    private void getThumbnail(HttpExchange exchange, JSONObject arg) throws Exception {
        File file = resolve(arg.getString("path"));
        if (file == null || !file.isFile()) {
            sendJson(exchange, 409, pathError(file == null ? "not_found" : "not_file"));
            return;
        }
        if (!IMAGE_EXTENSIONS.contains(extension(file))) {
            sendJson(exchange, 409, error("unsupported_extension", new JSONObject().put(".tag", "unsupported_extension")));
            return;
        }
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            sendJson(exchange, 409, error("unsupported_image", new JSONObject().put(".tag", "unsupported_image")));
            return;
        }
        // Any wNhM size is accepted here, while Dropbox allows only its fixed list of sizes. A
        // size that does not match falls back to 64 by 64.
        Matcher size = Pattern.compile("w(\\d+)h(\\d+)").matcher(arg.optString("size", "w64h64"));
        int maxWidth = size.matches() ? Integer.parseInt(size.group(1)) : 64;
        int maxHeight = size.matches() ? Integer.parseInt(size.group(2)) : 64;
        double scale = Math.min(1.0, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png".equals(arg.optString("format")) ? "png" : "jpeg", bytes);

        exchange.getResponseHeaders().set("Dropbox-API-Result", asciiOnly(metadata(file, false).toString()));
        send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    /** A Dropbox path ("" or "/a/b.jpg", any case) to its file under the folder, or null. */
    private File resolve(String path) {
        File file = mRoot;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            File next = null;
            for (File child : children(file)) {
                if (child.getName().equalsIgnoreCase(name)) {
                    next = child;
                }
            }
            if (next == null) {
                return null;
            }
            file = next;
        }
        return file;
    }

    private static List<File> children(File folder) {
        File[] files = folder.listFiles();
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    private JSONObject metadata(File file, boolean includeMediaInfo) throws Exception {
        String pathDisplay = "/" + mRoot.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        // pathLower also seeds the id, a name-based UUID, so a renamed or moved file gets a new
        // id, whereas Dropbox keeps a file's id across moves.
        String pathLower = pathDisplay.toLowerCase(Locale.ROOT);
        // ".tag" first: the SDK reads a subtype's tag only as an object's first field.
        JSONObject json = new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file")
                .put("name", file.getName())
                .put("path_lower", pathLower)
                .put("path_display", pathDisplay)
                .put("id", "id:" + UUID.nameUUIDFromBytes(pathLower.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        if (file.isDirectory()) {
            return json;
        }
        String modified = timestamp(new Date(file.lastModified()));
        // client_modified and server_modified both take the local file time, while Dropbox keeps
        // them apart. The content_hash that Dropbox sends with each file is not given here.
        json.put("client_modified", modified)
                .put("server_modified", modified)
                .put("rev", String.format(Locale.ROOT, "%015x", file.lastModified()))
                .put("size", file.length())
                .put("is_downloadable", true);
        if (includeMediaInfo && IMAGE_EXTENSIONS.contains(extension(file))) {
            // media_info is always the ready "metadata" form, never the "pending" tag Dropbox may
            // send while it is still reading a photo.
            json.put("media_info", new JSONObject().put(".tag", "metadata").put("metadata", photoMetadata(file)));
        }
        return json;
    }

    /** Dimensions, and from the EXIF the GPS position and the time taken (the camera's clock, given as UTC as Dropbox does). */
    private static JSONObject photoMetadata(File file) throws Exception {
        JSONObject photo = new JSONObject().put(".tag", "photo");
        try {
            Dimension size = Imaging.getImageSize(file);
            photo.put("dimensions", new JSONObject().put("height", size.height).put("width", size.width));
            ImageMetadata metadata = Imaging.getMetadata(file);
            TiffImageMetadata exif = metadata instanceof JpegImageMetadata ? ((JpegImageMetadata) metadata).getExif() : null;
            if (exif != null) {
                TiffImageMetadata.GPSInfo gps = exif.getGPS();
                if (gps != null) {
                    photo.put("location", new JSONObject()
                            .put("latitude", gps.getLatitudeAsDegreesNorth())
                            .put("longitude", gps.getLongitudeAsDegreesEast()));
                }
                String[] taken = exif.getFieldValue(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                if (taken != null && taken.length > 0) {
                    SimpleDateFormat exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT);
                    exifFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    photo.put("time_taken", timestamp(exifFormat.parse(taken[0].trim())));
                }
            }
        } catch (Exception e) {
            // Unreadable metadata: Dropbox then reports the photo without these fields.
        }
        return photo;
    }

    private static String timestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static JSONObject error(String summary, JSONObject error) throws JSONException {
        return new JSONObject().put("error_summary", summary + "/").put("error", error);
    }

    /** The LookupError of a route's "path" variant. */
    private static JSONObject pathError(String lookupError) throws JSONException {
        return error("path/" + lookupError, new JSONObject().put(".tag", "path")
                .put("path", new JSONObject().put(".tag", lookupError)));
    }

    /** HTTP headers are ASCII: other characters are written as JSON \\u escapes. */
    private static String asciiOnly(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 0x80 ? String.valueOf(c) : String.format(Locale.ROOT, "\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
