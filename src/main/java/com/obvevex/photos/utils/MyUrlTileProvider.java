/*
 * Supplies map tiles by filling a URL template with the tile coordinates, loading the image
 * through Glide and encoding it as PNG bytes. getTile starts Glide's asynchronous load, then
 * blocks on a MySimpleWaiter until the target's callback signals or one second passes. The result
 * travels back through a one-element array.
 */
package com.obvevex.photos.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.utils.bitmap.BitmapHelper;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MyUrlTileProvider implements TileProvider {
    private int width;
    private int height;
    private String baseUrl;
    protected RequestManager mGlideRequestManager;

    public MyUrlTileProvider(Activity activity, int width, int height, String baseUrl) {
        this.baseUrl = baseUrl;
        this.width = width;
        this.height = height;
        mGlideRequestManager = GlideApp.with(activity);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        // The memory cache is skipped, and override asks Glide for an image at this provider's
        // width and height.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true);

        options.override(width, height);

        RequestBuilder<Drawable> requestBuilder = mGlideRequestManager.setDefaultRequestOptions(options).load(url);
        requestBuilder.timeout(500);

        // A one-element array lets the anonymous target hand its bitmap back to getTile.
        final Bitmap[] imageBitmap = {null};
        final MySimpleWaiter waiter = new MySimpleWaiter();
        final CustomTarget target = new CustomTarget() {
            @Override
            public void onResourceReady(Object obj, Transition transition) {
                try {
                    Bitmap bitmap = BitmapHelper.drawableToBitmap((Drawable) obj);
                    imageBitmap[0] = bitmap;
                } catch (Exception e) {
                    MyApplication.printStackTrace(e);
                } finally {
                    // signal the worker that we finished
                    waiter.signal();
                }
            }

            @Override
            public void onLoadFailed(Drawable d) {
                // signal the worker that we finished
                waiter.signal();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        };
        requestBuilder.into(target);
        // Blocks for at most 1000 ms. A slow load, a failed load or a conversion error all leave
        // imageBitmap[0] null.
        waiter.waitForSignal(1000);

        // With no bitmap, the request is cleared so a late result is dropped, and NO_TILE tells
        // the map there is no tile at this position.
        if (imageBitmap[0] == null) {
            mGlideRequestManager.clear(target);
            return NO_TILE;
        }else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG ignores the quality argument. The Tile is labelled with the configured size.
            imageBitmap[0].compress(Bitmap.CompressFormat.PNG, 100, stream);
            mGlideRequestManager.clear(target);
            return new Tile(width, height, stream.toByteArray());
        }
    }

    /**
     * Example: a template ending in {z}/{x}/{y}.png with x=3, y=5 and z=4 becomes one ending in
     * 4/3/5.png. Other placeholders stay as they are, and a malformed result gives null.
     */
    public URL getTileUrl(int x, int y, int z) {
        URL url;
        try {
            url = new URL(baseUrl.replace("{z}",z+"").replace("{x}",x+"").replace("{y}",y+""));
        } catch (MalformedURLException e) {
            MyApplication.printStackTrace(e);
            return null;
        }
        return url;
    }
}
