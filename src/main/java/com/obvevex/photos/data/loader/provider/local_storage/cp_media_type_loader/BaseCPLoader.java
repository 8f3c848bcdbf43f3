/*
 * Contract for loaders that query one MediaStore table. Subclasses supply the content URI, the
 * projection and the selection, and turn the current cursor row into a MediaItem, either key-only
 * or in full.
 */
package com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvevex.photos.data.loader.utils.Requirements;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.utils.ColumnIndexCache;

public abstract class BaseCPLoader {
    public Requirements mRequirements;
    /**
     * Shared by subclasses, which look up every column index through it, passing the cursor they
     * are reading.
     */
    public ColumnIndexCache columnIndexCache = new ColumnIndexCache();

    public abstract Byte getMediaType();

    public abstract Uri getUri();

    public abstract Uri getUri(String id);

    public abstract String[] getProjection();

    public abstract String getSelection() throws Exception;

    public abstract MediaItem getItemWithKey(Cursor cursor);

    public abstract MediaItem getItem(Context context, ContentResolver contentResolver, Cursor cursor);
}
