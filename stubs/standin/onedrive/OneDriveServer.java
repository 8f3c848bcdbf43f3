// Stand-in for the OneDrive server (https://api.onedrive.com/v1.0), written for this app's calls through
// the OneDrive SDK stand-in: a loopback HTTP server answering, from the files of a photo folder, the
// item requests /drive/root, /drive/items/{id}, /drive/root:/{path}: and their /view.delta listings
// (paged with @odata.nextLink, $select, $expand=thumbnails, orderby createdDateTime). Photos carry the
// location and taken time of their EXIF; thumbnail URLs point back to this server and expire as
// OneDrive's do. Requests need a bearer token (any).
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.onedrive.OneDriveServer -Dexec.args="PORT FOLDER"
// and start the app with the system property onedrive.api.base=http://127.0.0.1:PORT/v1.0
package standin.onedrive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class OneDriveServer {

    public static final String API_PATH = "/v1.0";
    private static final String DRIVE_PATH = API_PATH + "/drive";
    private static final String THUMBNAIL_PATH = "/thumbnails/";
    private static final String DELTA = "/view.delta";
    private static final Map<String, Integer> THUMBNAIL_SIZES = Map.of("small", 96, "medium", 176, "large", 800);
    private static final DateTimeFormatter EXIF_DATE = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss");

    private final HttpServer mServer;
    private final Path mFolder;
    private final int mPageSize;
    private final long mThumbnailLifetimeMillis;

    public OneDriveServer(final int port, final Path folder, final int pageSize, final long thumbnailLifetimeMillis) throws IOException {
        mFolder = folder.toAbsolutePath().normalize();
        mPageSize = pageSize;
        mThumbnailLifetimeMillis = thumbnailLifetimeMillis;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(DRIVE_PATH, exchange -> handle(exchange, false));
        mServer.createContext(THUMBNAIL_PATH, exchange -> handle(exchange, true));
    }

    public static void main(final String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8094;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/sample-photos");
        OneDriveServer server = new OneDriveServer(port, folder, 200, 3600_000L);
        server.start();
        System.out.println("OneDrive stand-in serving " + server.mFolder + " at " + server.getBaseUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The API base URL to set as onedrive.api.base. */
    public String getBaseUrl() {
        return root() + API_PATH;
    }

    /** http://127.0.0.1:PORT, the loopback address the server listens on. */
    private String root() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    private void handle(final HttpExchange exchange, final boolean thumbnail) throws IOException {
        try {
            if (thumbnail) {
                sendThumbnail(exchange);
            } else {
                sendDrive(exchange);
            }
        } catch (JSONException | RuntimeException e) {
            sendError(exchange, 500, "generalException", e.toString());
        } finally {
            exchange.close();
        }
    }

    private void sendDrive(final HttpExchange exchange) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted here, whereas OneDrive answers 401 to a token it
        // did not issue or that has expired.
        if (authorization == null || !authorization.toLowerCase().startsWith("bearer ") || authorization.trim().length() <= 6) {
            sendError(exchange, 401, "unauthenticated", "A bearer token is required");
            return;
        }
        String rest = exchange.getRequestURI().getPath().substring(DRIVE_PATH.length());
        boolean delta = rest.endsWith(DELTA);
        rest = delta ? rest.substring(0, rest.length() - DELTA.length()) : rest;
        Path path = null;
        if (rest.equals("/root")) {
            path = mFolder;
        } else if (rest.startsWith("/items/")) {
            path = fromId(rest.substring("/items/".length()));
        } else if (rest.startsWith("/root:") && rest.endsWith(":") && rest.length() > 6) {
            path = resolve(rest.substring("/root:".length(), rest.length() - 1));
        }
        if (path == null || !Files.exists(path)) {
            sendError(exchange, 404, "itemNotFound", "Item does not exist");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String host = root();
        if (!delta) {
            send(exchange, 200, item(path, query, host));
            return;
        }
        int offset;
        try {
            // The delta token is only an offset into a fresh walk of the whole folder, so every
            // call lists all items again; OneDrive's token is opaque, and a later call with it
            // returns only what changed since.
            offset = query.containsKey("token") ? Integer.parseInt(query.get("token")) : 0;
        } catch (NumberFormatException e) {
            sendError(exchange, 400, "invalidRequest", "Invalid token");
            return;
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(path)) {
            // Names starting with a dot are left out here, though OneDrive lists such files like
            // any other.
            paths = walk.filter(p -> !p.getFileName().toString().startsWith(".")).collect(Collectors.toList());
        }
        String orderBy = query.getOrDefault("orderby", "");
        if (orderBy.startsWith("createdDateTime")) {
            Comparator<Path> byCreated = Comparator.comparing(p -> attributes(p).creationTime());
            paths.sort(orderBy.endsWith(" desc") ? byCreated.reversed() : byCreated);
        }
        JSONArray value = new JSONArray();
        for (Path p : paths.subList(Math.min(offset, paths.size()), Math.min(offset + mPageSize, paths.size()))) {
            value.put(item(p, query, host));
        }
        JSONObject page = new JSONObject().put("value", value);
        // No page ever carries an @odata.deltaLink, unlike OneDrive, which puts one on the last
        // page of a delta listing.
        if (offset + mPageSize < paths.size()) {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String others = rawQuery == null ? "" : Arrays.stream(rawQuery.split("&"))
                    .filter(part -> !part.startsWith("token=")).map(part -> part + "&").collect(Collectors.joining());
            page.put("@odata.nextLink", host + exchange.getRequestURI().getRawPath() + "?" + others + "token=" + (offset + mPageSize));
        }
        send(exchange, 200, page);
    }

    /** An item as the API gives it, with $expand=thumbnails and only the $select fields when given. */
    private JSONObject item(final Path path, final Map<String, String> query, final String host) throws IOException, JSONException {
        BasicFileAttributes attributes = attributes(path);
        JSONObject json = new JSONObject()
                .put("id", id(path))
                .put("name", path.equals(mFolder) ? "root" : path.getFileName().toString())
                .put("size", attributes.isDirectory() ? 0 : attributes.size())
                .put("createdDateTime", attributes.creationTime().toInstant().toString())
                .put("lastModifiedDateTime", attributes.lastModifiedTime().toInstant().toString());
        if (!path.equals(mFolder)) {
            // parentReference carries only the path here; OneDrive also gives the parent's id and
            // drive id.
            String parent = mFolder.relativize(path.getParent()).toString().replace('\\', '/');
            json.put("parentReference", new JSONObject().put("path", "/drive/root:" + (parent.isEmpty() ? "" : "/" + parent)));
        }
        boolean photo = false;
        if (attributes.isDirectory()) {
            try (Stream<Path> children = Files.list(path)) {
                json.put("folder", new JSONObject().put("childCount", children.count()));
            }
        } else {
            String mimeType = URLConnection.guessContentTypeFromName(path.getFileName().toString());
            json.put("file", new JSONObject().put("mimeType", mimeType != null ? mimeType : "application/octet-stream"));
            photo = mimeType != null && mimeType.startsWith("image/");
            if (photo) {
                putExif(json, path);
            }
        }
        if (query.containsKey("$select")) {
            List<String> fields = Arrays.asList(query.get("$select").split(","));
            List<String> keys = new ArrayList<>();
            json.keys().forEachRemaining(keys::add);
            keys.stream().filter(key -> !fields.contains(key)).forEach(json::remove);
        }
        if (query.getOrDefault("$expand", "").contains("thumbnails")) {
            JSONObject set = new JSONObject().put("id", "0");
            long expires = System.currentTimeMillis() + mThumbnailLifetimeMillis;
            for (String size : photo ? THUMBNAIL_SIZES.keySet() : List.<String>of()) {
                set.put(size, new JSONObject().put("url", host + THUMBNAIL_PATH + id(path) + "/" + size + "?expires=" + expires));
            }
            json.put("thumbnails", photo ? new JSONArray().put(set) : new JSONArray());
        }
        return json;
    }

    /** The photo facet (taken time, EXIF local time read as UTC, as OneDrive does) and the GPS location. */
    private static void putExif(final JSONObject json, final Path path) throws JSONException {
        JSONObject photo = new JSONObject();
        try {
            ImageMetadata metadata = Imaging.getMetadata(path.toFile());
            if (metadata instanceof JpegImageMetadata) {
                JpegImageMetadata jpeg = (JpegImageMetadata) metadata;
                TiffField taken = jpeg.findEXIFValueWithExactMatch(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                if (taken != null) {
                    photo.put("takenDateTime", LocalDateTime.parse(taken.getStringValue().trim(), EXIF_DATE).toInstant(ZoneOffset.UTC).toString());
                }
                TiffImageMetadata.GPSInfo gps = jpeg.getExif() != null ? jpeg.getExif().getGPS() : null;
                if (gps != null) {
                    json.put("location", new JSONObject().put("latitude", gps.getLatitudeAsDegreesNorth()).put("longitude", gps.getLongitudeAsDegreesEast()));
                }
            }
        } catch (Exception e) {
            // No readable metadata: the photo facet stays empty.
        }
        json.put("photo", photo);
    }

    private void sendThumbnail(final HttpExchange exchange) throws IOException, JSONException {
        String[] parts = exchange.getRequestURI().getPath().substring(THUMBNAIL_PATH.length()).split("/");
        Path path = parts.length == 2 ? fromId(parts[0]) : null;
        if (path == null || !Files.isRegularFile(path) || !THUMBNAIL_SIZES.containsKey(parts[1])) {
            sendError(exchange, 404, "itemNotFound", "Thumbnail does not exist");
            return;
        }
        String expires = query(exchange.getRequestURI().getRawQuery()).get("expires");
        if (expires == null || !expires.matches("\\d+") || Long.parseLong(expires) < System.currentTimeMillis()) {
            sendError(exchange, 403, "accessDenied", "The thumbnail URL has expired");
            return;
        }
        byte[] bytes = Files.readAllBytes(path);
        BufferedImage image = ImageIO.read(path.toFile());
        int bound = THUMBNAIL_SIZES.get(parts[1]);
        if (image != null && Math.max(image.getWidth(), image.getHeight()) > bound) {
            double scale = (double) bound / Math.max(image.getWidth(), image.getHeight());
            BufferedImage scaled = new BufferedImage((int) Math.max(1, image.getWidth() * scale), (int) Math.max(1, image.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = scaled.createGraphics();
            graphics.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, "jpg", out);
            bytes = out.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private String id(final Path path) {
        // Ids are the base64url of the path below the folder, so renaming or moving a file changes
        // its id, unlike OneDrive, whose ids stay with the item.
        String relative = "/" + mFolder.relativize(path).toString().replace('\\', '/');
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    private Path fromId(final String id) {
        try {
            return resolve(new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A path below the folder, or null for one that leaves it. */
    private Path resolve(final String relative) {
        Path path = mFolder.resolve(relative.replaceFirst("^/+", "")).normalize();
        return path.startsWith(mFolder) ? path : null;
    }

    private static BasicFileAttributes attributes(final Path path) {
        try {
            return Files.readAttributes(path, BasicFileAttributes.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(final String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String part : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(part.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void sendError(final HttpExchange exchange, final int status, final String code, final String message) throws IOException {
        try {
            send(exchange, status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(final HttpExchange exchange, final int status, final JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
