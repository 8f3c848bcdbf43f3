package com.obvevex.photos.data.loader.provider.cloud_dropbox.utils;

import android.net.Uri;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import okio.Okio;

/**
 * Loads "dropbox://dropbox/<path>" uris as Dropbox thumbnails through the current client. A uri
 * ending in "(f)" (appended by the details page) asks for the largest thumbnail size.
 */
public class PicassoDropboxFileThumbnailRequestHandler extends RequestHandler {
    private static final String SCHEME = "dropbox";
    private static final String HOST = "dropbox";
    private static final String FULL_SIZE_SUFFIX = "(f)";

    /**
     * Swapped by DropboxPicassoClient.init when a new access token brings a new client.
     */
    private volatile DbxClientV2 mDbxClient;

    public PicassoDropboxFileThumbnailRequestHandler(DbxClientV2 dbxClient) {
        mDbxClient = dbxClient;
    }

    void setClient(DbxClientV2 dbxClient) {
        mDbxClient = dbxClient;
    }

    /**
     * The lower-case path names the file; for example "/photos/img_1.jpg" gives
     * "dropbox://dropbox/photos/img_1.jpg".
     */
    public static Uri buildPicassoUri(FileMetadata file) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST).path(file.getPathLower()).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return data.uri != null && SCHEME.equals(data.uri.getScheme()) && HOST.equals(data.uri.getHost());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getPath();
        boolean fullSize = path != null && path.endsWith(FULL_SIZE_SUFFIX);
        if (fullSize) {
            path = path.substring(0, path.length() - FULL_SIZE_SUFFIX.length());
        }

        DbxClientV2 client = mDbxClient;
        if (client == null || path == null || path.isEmpty()) {
            throw new IOException("Dropbox thumbnail not available: " + request.uri);
        }

        try {
            DbxDownloader<FileMetadata> downloader = client.files().getThumbnailBuilder(path)
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(fullSize ? ThumbnailSize.W2048H1536 : ThumbnailSize.W640H480)
                    .start();
            // Picasso closes the source after decoding, which also closes the download stream.
            return new Result(Okio.source(downloader.getInputStream()), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            throw new IOException(e);
        }
    }
}
