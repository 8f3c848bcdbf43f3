// Part of the stand-ins for Google's servers (standin.drive.DriveServer, standin.photos.PhotosServer),
// written for this app's calls: a loopback HTTP server over a PhotoFolder, with what Google's APIs
// share: bearer-token checks (any token the sign-in stand-in hands out), JSON errors, the "fields"
// partial-response mask, and media links that expire after a while (an hour, as Google's do).
package standin.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HttpServer context on the loopback address takes every request. It splits the raw query into
 * lists of decoded values, hands path and query to the subclass's handle, turns any exception it
 * throws into a 500 JSON error and always closes the exchange. Subclasses build their answers from
 * the shared helpers: authorized for the token check, sendJson with its fields mask, sendError,
 * sendFile, and link with sendLinked for media URLs whose expiry time is written into the path.
 * Nothing is served until start is called.
 */
public abstract class ApiServer {

    public static final long DEFAULT_LINK_LIFETIME_MILLIS = 60 * 60 * 1000L;

    protected final PhotoFolder mFolder;
    protected final long mLinkLifetimeMillis;
    private final HttpServer mServer;

    /** Port 0 picks a free port. */
    protected ApiServer(int port, File folder, long linkLifetimeMillis) throws IOException {
        mFolder = new PhotoFolder(folder);
        mLinkLifetimeMillis = linkLifetimeMillis;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getRawPath(), query(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                e.printStackTrace();
                sendError(exchange, 500, "INTERNAL", "Internal error encountered.");
            } finally {
                exchange.close();
            }
        });
    }

    protected abstract void handle(HttpExchange exchange, String path, Map<String, List<String>> query) throws Exception;

    public ApiServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    public static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? null : values.get(0);
    }

    /** A request without a bearer token gets 401 and false. */
    protected boolean authorized(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ") && authorization.length() > 7) return true;
        sendError(exchange, 401, "UNAUTHENTICATED", "Request is missing required authentication credential.");
        return false;
    }

    protected static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The response, cut down to the fields mask when there is one. */
    protected static void sendJson(HttpExchange exchange, JSONObject json, String fields) throws Exception {
        byte[] bytes = (fields == null || fields.equals("*") ? json : mask(json, parseFields(fields))).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Google's JSON error, read by both the REST callers (status) and google-api-client (errors[].reason). */
    protected static void sendError(HttpExchange exchange, int code, String status, String message) throws IOException {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message).put("status", status)
                    .put("errors", new JSONArray().put(new JSONObject().put("domain", "global").put("reason", status).put("message", message)));
            byte[] bytes = new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    protected static void sendFile(HttpExchange exchange, PhotoFolder.Entry entry) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", entry.mimeType);
        exchange.sendResponseHeaders(200, entry.file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(entry.file.toPath(), out);
        }
    }

    /** A media link path for the entry: prefix + expiry + "/" + id, valid for the link lifetime. */
    protected String link(String prefix, PhotoFolder.Entry entry) {
        return url() + prefix + (System.currentTimeMillis() + mLinkLifetimeMillis) + "/" + entry.id;
    }

    /**
     * Answers a link made by link(): the file, or 403 once it expired, 404 for an unknown id. A
     * size suffix ("=s220", "=w100-h100") is accepted; the file is sent at its own size.
     */
    protected void sendLinked(HttpExchange exchange, String rest) throws IOException {
        int slash = rest.indexOf('/');
        int suffix = rest.indexOf('=');
        String id = slash < 0 ? "" : rest.substring(slash + 1, suffix < 0 ? rest.length() : suffix);
        PhotoFolder.Entry entry = mFolder.find(id);
        if (entry == null || entry.isFolder() || !rest.substring(0, slash).matches("\\d+")) {
            sendError(exchange, 404, "NOT_FOUND", "Not found.");
        } else if (Long.parseLong(rest.substring(0, slash)) < System.currentTimeMillis()) {
            sendError(exchange, 403, "PERMISSION_DENIED", "The link has expired.");
        } else {
            sendFile(exchange, entry);
        }
    }

    /** "a,b(c,d/e)" becomes {a:null, b:{c:null, d:{e:null}}}; null means the whole value. */
    static Map<String, Object> parseFields(String fields) {
        int[] pos = {0};
        return parseFieldList(fields.replace(" ", ""), pos);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseFieldList(String s, int[] pos) {
        Map<String, Object> tree = new LinkedHashMap<>();
        while (pos[0] < s.length() && s.charAt(pos[0]) != ')') {
            Map<String, Object> node = tree;
            String name = "";
            while (pos[0] < s.length()) {
                char c = s.charAt(pos[0]++);
                if (c == '/') {
                    Object child = node.get(name);
                    if (!(child instanceof Map)) node.put(name, child = new LinkedHashMap<String, Object>());
                    node = (Map<String, Object>) child;
                    name = "";
                } else if (c == '(') {
                    Map<String, Object> sub = parseFieldList(s, pos);
                    pos[0]++; // ')'
                    Object child = node.get(name);
                    if (child instanceof Map) ((Map<String, Object>) child).putAll(sub); else node.put(name, sub);
                    name = null;
                } else if (c == ',' || c == ')') {
                    if (c == ')') pos[0]--;
                    break;
                } else {
                    name += c;
                }
            }
            if (name != null && !name.isEmpty()) node.put(name, null);
        }
        return tree;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject mask(JSONObject json, Map<String, Object> fields) throws Exception {
        JSONObject out = new JSONObject();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = json.opt(field.getKey());
            // Fields named in the mask that the response lacks are silently left out, whereas
            // Google answers a field selection it does not know with 400.
            if (value == null) continue;
            Map<String, Object> sub = (Map<String, Object>) field.getValue();
            if (sub != null && value instanceof JSONObject) {
                value = mask((JSONObject) value, sub);
            } else if (sub != null && value instanceof JSONArray) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object item = ((JSONArray) value).get(i);
                    array.put(item instanceof JSONObject ? mask((JSONObject) item, sub) : item);
                }
                value = array;
            }
            out.put(field.getKey(), value);
        }
        return out;
    }
}
