// Stand-in for the Play Store's app details page, written for this app's caller
// (utils/play_store/AppUpdateChecker, which reads the newest version from the page's embedded data):
// a loopback HTTP server answering /store/apps/details?id=PACKAGE with a page that carries VERSION
// as [[["VERSION"]], and 404 for other paths. The app asks it when the system property
// com.obvevex.photos.play_store_details_url holds getDetailsUrl(PACKAGE).
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.playstore.PlayStoreServer -Dexec.args="PORT VERSION"
package standin.playstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PlayStoreServer {

    private final HttpServer server;
    private volatile String version;

    public PlayStoreServer(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The version the store offers from now on (a new release). */
    public void setVersion(String version) { this.version = version; }

    /** The details page of a package, for the app's system property. */
    public String getDetailsUrl(String packageName) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=" + packageName;
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        byte[] body;
        int code;
        if (ex.getRequestURI().getPath().equals("/store/apps/details") && query != null && query.startsWith("id=")) {
            code = 200;
            body = ("<!doctype html><html><head><title>" + query.substring(3) + "</title></head><body>"
                    + "<script>AF_initDataCallback({key: 'ds:5', data:[[[\"" + version + "\"]],[[[35]]]]});</script>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
        String version = args.length > 1 ? args[1] : "99.0.0";
        PlayStoreServer server = new PlayStoreServer(port, version);
        server.start();
        System.out.println("Play Store stand-in offering version " + version + " at " + server.getDetailsUrl("com.obvevex.photos"));
    }
}
