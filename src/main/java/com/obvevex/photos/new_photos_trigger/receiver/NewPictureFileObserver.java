package com.obvevex.photos.new_photos_trigger.receiver;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.new_photos_trigger.NewItemsHelper;

import java.io.File;

/**
 * Watches the camera folder (DCIM/Camera) while the app's process lives. A file that is finished
 * there is first registered with the media scanner, which answers with its MediaStore URI; that
 * URI goes to NewItemsHelper like the ones MediaContentJob delivers (NewItemsHelper drops an item
 * it has already handled).
 */
public class NewPictureFileObserver extends FileObserver {
    private static final String TAG = "NewPictureFileObserver";

    private final File mCameraFolder;

    public NewPictureFileObserver() {
        this(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
    }

    private NewPictureFileObserver(File cameraFolder) {
        // CLOSE_WRITE: written in place; MOVED_TO: written elsewhere (e.g. as ".pending-...")
        // and renamed into the folder when done.
        super(cameraFolder.getAbsolutePath(), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        mCameraFolder = cameraFolder;
    }

    public void start() {
        Log.d(TAG, String.format("Watching %s (exists: %s)", mCameraFolder, mCameraFolder.exists()));
        startWatching();
    }

    public void stop() {
        Log.d(TAG, String.format("Stopped watching %s", mCameraFolder));
        stopWatching();
    }

    @Override
    public void onEvent(int event, String path) {
        if (path == null || path.startsWith(".") || (event & (FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO)) == 0) {
            return;
        }
        File file = new File(mCameraFolder, path);
        if (file.isDirectory()) {
            return;
        }
        Log.d(TAG, String.format("New file %s", file));

        Context context = MyApplication.get();
        try {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, (scannedPath, uri) -> {
                if (uri == null) {
                    Log.d(TAG, String.format("Not in the media store: %s", scannedPath));
                    return;
                }
                NewItemsHelper.handleNewItem(context, uri);
            });
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }
}
