/*
 * Holds a memory LRU cache of bitmaps and a disk-cache folder, and can only be made through its
 * Builder. The Builder collects options: memory on, disk off and no recycling unless set
 * otherwise. build() then creates only the enabled parts and passes null for the others into the
 * private constructor.
 */
package com.obvevex.photos.utils.disk_cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Cache settings for decoded bitmaps: an in-memory LRU part (an eighth of the heap) and a disk
 * part in a folder. Each part exists only when the Builder enables it.
 */
public class BitmapLruCache {

    /**
     * When a bitmap that leaves the memory cache is recycled.
     */
    public enum RecyclePolicy {
        NEVER, ALWAYS
    }

    /**
     * Null when the Builder disabled the memory part; its size is counted in bytes of bitmap data.
     */
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Null when disk caching is disabled; otherwise a folder that build() has tried to create.
     */
    private final File mDiskCacheLocation;
    private final RecyclePolicy mRecyclePolicy;

    private BitmapLruCache(LruCache<String, Bitmap> memoryCache, File diskCacheLocation, RecyclePolicy recyclePolicy) {
        mMemoryCache = memoryCache;
        mDiskCacheLocation = diskCacheLocation;
        mRecyclePolicy = recyclePolicy;
    }

    public static class Builder {
        private final Context mContext;
        private boolean mDiskCacheEnabled = false;
        private File mDiskCacheLocation;
        private boolean mMemoryCacheEnabled = true;
        private RecyclePolicy mRecyclePolicy = RecyclePolicy.NEVER;

        public Builder(Context context) {
            // Keeping the application context means a Builder made from an activity does not hold
            // on to that activity.
            mContext = context.getApplicationContext();
        }

        public Builder setDiskCacheEnabled(boolean enabled) {
            mDiskCacheEnabled = enabled;
            return this;
        }

        public Builder setDiskCacheLocation(File location) {
            mDiskCacheLocation = location;
            return this;
        }

        public Builder setMemoryCacheEnabled(boolean enabled) {
            mMemoryCacheEnabled = enabled;
            return this;
        }

        public Builder setRecyclePolicy(RecyclePolicy recyclePolicy) {
            mRecyclePolicy = recyclePolicy;
            return this;
        }

        /**
         * Without a location the disk part uses the app's cache folder.
         */
        public BitmapLruCache build() {
            LruCache<String, Bitmap> memoryCache = null;
            if (mMemoryCacheEnabled) {
                // Copied into a final local so the cache keeps the policy chosen at build time,
                // even if the Builder is changed afterwards.
                final RecyclePolicy recyclePolicy = mRecyclePolicy;
                // The limit and sizeOf both count bytes. With a 256 MB heap limit the cache holds
                // 33,554,432 bytes, about eight 1000x1000 ARGB_8888 bitmaps of 4,000,000 bytes
                // each.
                memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return bitmap.getByteCount();
                    }

                    @Override
                    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                        // Putting the same bitmap again under its key also reports the old entry
                        // as removed. The identity check keeps that bitmap, which is still cached,
                        // from being recycled.
                        if (recyclePolicy == RecyclePolicy.ALWAYS && oldValue != newValue) {
                            oldValue.recycle();
                        }
                    }
                };
            }
            File diskCacheLocation = null;
            if (mDiskCacheEnabled) {
                // The result of mkdirs is not checked, so a folder that already exists is simply
                // used.
                diskCacheLocation = mDiskCacheLocation != null ? mDiskCacheLocation : mContext.getCacheDir();
                diskCacheLocation.mkdirs();
            }
            return new BitmapLruCache(memoryCache, diskCacheLocation, mRecyclePolicy);
        }
    }
}
