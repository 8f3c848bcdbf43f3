package com.obvevex.photos.utils;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.obvevex.photos.MyApplication;

/**
 * Has the media scanner index one file, so MediaStore (and the gallery apps) see it at its path.
 * The scan runs in the background; its result is only logged.
 */
public class MediaScannerWrapper {
    private final String mPath;
    private final String mMimeType;

    public MediaScannerWrapper(String path, String mimeType) {
        mPath = path;
        mMimeType = mimeType;
    }

    public void scan() {
        MediaScannerConnection.scanFile(MyApplication.get(), new String[]{mPath}, new String[]{mMimeType},
                (path, uri) -> Log.d("MediaScannerWrapper", String.format("Scanned '%s': %s", path, uri)));
    }
}
