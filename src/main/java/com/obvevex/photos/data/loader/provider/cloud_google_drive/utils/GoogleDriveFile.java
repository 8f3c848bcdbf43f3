package com.obvevex.photos.data.loader.provider.cloud_google_drive.utils;

/**
 * A Drive folder to scan: its file id (used in "'id' in parents" queries) and its name (the start
 * of the folder names given to the loaded items).
 */
public class GoogleDriveFile {
    public final String id;
    public final String name;

    public GoogleDriveFile(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
