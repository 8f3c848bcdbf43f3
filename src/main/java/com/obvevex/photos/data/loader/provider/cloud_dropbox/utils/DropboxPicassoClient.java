package com.obvevex.photos.data.loader.provider.cloud_dropbox.utils;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.Picasso;

/**
 * One Picasso instance that can load Dropbox thumbnail uris. init may run many times (each load
 * and each new token); the instance is built once and later calls only swap the client.
 */
public class DropboxPicassoClient {
    private static volatile Picasso sPicasso;
    private static PicassoDropboxFileThumbnailRequestHandler sRequestHandler;

    public static synchronized void init(Context context, DbxClientV2 dbxClient) {
        if (sPicasso == null) {
            sRequestHandler = new PicassoDropboxFileThumbnailRequestHandler(dbxClient);
            sPicasso = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(sRequestHandler)
                    .build();
        } else {
            sRequestHandler.setClient(dbxClient);
        }
    }

    /**
     * Null until init has run.
     */
    public static Picasso getPicasso() {
        return sPicasso;
    }
}
