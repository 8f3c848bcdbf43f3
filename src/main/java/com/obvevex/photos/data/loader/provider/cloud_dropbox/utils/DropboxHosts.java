package com.obvevex.photos.data.loader.provider.cloud_dropbox.utils;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where the Dropbox SDK's requests go: Dropbox's own hosts, unless the system property
 * "dropbox.server" holds the base URL of another server (for example "http://127.0.0.1:8080").
 * The SDK builds each URL as "https://" + a DbxHost host name + route and pins Dropbox's
 * certificates, so a DbxHost can't name such a server; the request config's HttpRequestor swaps
 * the scheme, host and port instead.
 */
public class DropboxHosts {

    public static DbxRequestConfig requestConfig(String clientIdentifier) {
        String server = System.getProperty("dropbox.server", "");
        if (server.isEmpty()) {
            return new DbxRequestConfig(clientIdentifier);
        }
        return DbxRequestConfig.newBuilder(clientIdentifier).withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
            @Override
            protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
                return super.prepRequest(server + new URL(url).getFile(), headers, streaming);
            }
        }).build();
    }
}
