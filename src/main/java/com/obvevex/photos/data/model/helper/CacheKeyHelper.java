/*
 * Builds image cache keys for media items, either from the title or from the item key as a user
 * preference decides. The preference is read once and kept in a static field until
 * invalidateCacheByTitleMemoryCache clears it, so later reads fetch it again.
 */
package com.obvevex.photos.data.model.helper;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

public class CacheKeyHelper {

    /**
     * A title equal to this value is never used as a cache key; the item key is used instead.
     */
    public static final String KEY_TO_FORCE_CACHE_BY_ID_1 = "EFFECTS.jpg";

    private static Boolean _cacheByTitleMemoryCache;

    public static String getCacheKey(MediaItem item, boolean isFull) {
        String cacheKey;
        if (cacheByTitleMemoryCache()) {
            cacheKey = item.getTitle();
            if (cacheKey.equals(KEY_TO_FORCE_CACHE_BY_ID_1)) {
                cacheKey = item.getKey();
            }
        } else {
            cacheKey = item.getKey();
        }
        // Full-size and thumbnail images of one item get separate keys, for example "IMG_1.jpg"
        // and "IMG_1.jpg (full)".
        return isFull ? cacheKey + " (full)" : cacheKey;
    }

    public static boolean cacheByTitleMemoryCache() {
        // Check locally before using preferences method
        if (_cacheByTitleMemoryCache == null) {
            _cacheByTitleMemoryCache = (Boolean) UserPreferencesHandler.readValue(MyApplication.get(), "pref_cache_by_title");
        }
        return _cacheByTitleMemoryCache;
    }

    public static void invalidateCacheByTitleMemoryCache() {
        // Needed after the preference changes; otherwise the old choice stays in use.
        _cacheByTitleMemoryCache = null;
    }

}
