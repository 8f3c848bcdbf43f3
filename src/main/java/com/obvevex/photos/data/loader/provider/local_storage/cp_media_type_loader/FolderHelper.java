/*
 * Turns a media file path into a display folder name. It drops the file name, rewrites known
 * storage roots to readable labels and joins the remaining directories with SEPARATOR.
 */
package com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader;

import com.obvevex.photos.MyApplication;

public class FolderHelper {
    public static final String SEPARATOR = " \u279C ";

    public static String manipulateFolderName(String _data, String externalStorageDirectory) {
        try {
            //Split data
            String folderName = _data.substring(0, _data.lastIndexOf("/"));

            //Change first directory names
            folderName = folderName.replace(externalStorageDirectory + "/", "storage" + SEPARATOR);
            folderName = folderName.replace("storage/emulated/0/", "storage" + SEPARATOR);
            folderName = folderName.replace("storage/emulated/1/", "storage" + SEPARATOR);
            folderName = folderName.replace("storage/emulated/legacy/", "storage" + SEPARATOR);
            // Matches any storage root named by two groups of four digits, such as
            // storage/1234-5678/.
            folderName = folderName.replaceAll("storage/[0-9]{4}-[0-9]{4}/", "storage" + SEPARATOR);
            folderName = folderName.replace("storage/sdcard0/", "SD Card" + SEPARATOR);
            folderName = folderName.replace("sdcard/", "SD Card" + SEPARATOR);

            // Example, if externalStorageDirectory is /storage/emulated/0: the path
            // /storage/emulated/0/DCIM/Camera/a.jpg becomes "storage", SEPARATOR, "DCIM",
            // SEPARATOR, "Camera", and trim removes padding left at either end.
            folderName = folderName.replace("/", SEPARATOR).trim();
            return folderName;

        } catch (Exception e) {
            MyApplication.printStackTrace(e);
            // Reached for a null path or a path with no slash, where lastIndexOf gives -1 and
            // substring throws. The loaders treat this empty name as a cue to use the bucket name.
            return "";
        }
    }
}
