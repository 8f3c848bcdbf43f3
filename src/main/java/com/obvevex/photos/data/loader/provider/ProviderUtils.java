package com.obvevex.photos.data.loader.provider;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

public class ProviderUtils {

    /** Returns the external app package name or "" for the currently selected provider without external app support*/
    public static String getExternalAppPackageName(){
        // Every method here switches on currentProviderMemoryCache, which must be non-null (a
        // String switch on null throws) and must match these exact, case-sensitive names.
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Google Photos":{
                return "com.google.android.apps.photos";
            }
            case "PhotoPrism":{
                return "com.photoprism.photoprism";
            }
            case "Google Drive": {
                return "com.google.android.apps.docs";
            }
            case "Dropbox":{
                return "com.dropbox.android";
            }
            case "OneDrive":{
                return "com.microsoft.skydrive";
            }
            default:{
                return "";
            }
        }
    }


    /** Returns the external app URL. For the currently selected provider without external app support will return "".*/
    public static String getExternalAppURL(){
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Google Photos":{
                return "https://photos.google.com";
            }
            case "PhotoPrism":{
                String url = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_key_photoprism_url");
                // The stored PhotoPrism base URL is joined unchanged, so a base of "X" gives
                // "X/photos"; a trailing slash in the preference would double it.
                return url + "/photos";
            }
            case "Google Drive": {
                return "https://drive.google.com/drive/";
            }
            case "Dropbox":{
                return "https://www.dropbox.com";
            }
            case "OneDrive":{
                return "https://onedrive.live.com";
            }
            default:{
                return "";
            }
        }
    }


    /** Returns the external app URL for items (deep-link URL) with %s wildcards to fill in.
    For the currently selected provider without external app support will return "".*/
    public static String getExternalAppURLItems(){
        // Placeholder counts differ by provider: Dropbox needs two arguments, the others one.
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Google Photos":{
                return "https://photos.google.com/search/%s";
            }
            case "PhotoPrism":{
                String url = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_key_photoprism_url");
                return url + "/library/photos?q=filename:%s";
            }
            case "Google Drive": {
                return "https://docs.google.com/file/d/%s";
            }
            case "Dropbox":{
                return "https://www.dropbox.com/home/%s?preview=%s";
            }
            case "OneDrive":
                return "https://onedrive.live.com/?id=%s";
            default:{
                return "";
            }
        }
    }

    /** Returns the OR operator used for searches within the external app */
    public static String getExternalAppOrOperator(){
        // Joins search terms, for example "dog OR beach" for Google Photos and "dog | beach" for
        // PhotoPrism and Google Drive.
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Google Drive":
            case "PhotoPrism":{
                return " | ";
            }
            case "Google Photos":{
                return " OR ";
            }
            case "Dropbox":{
                return ", " ;
            }
            // OneDrive falls through to the default plain space.
            case "OneDrive":
            default:{
                return " ";
            }
        }
    }


    /** Returns the external app URL (i.e. the search interface)
     * Returns "" for the currently selected provider without external app support.
     * The URL includes one wildcard (%s) for the text of the terms to look for (e.g. "dog OR beach"). */
    public static String getExternalAllURLForSearch(){
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Google Photos":{
                return "https://photos.google.com/search/%s";
            }
            case "PhotoPrism":{
                String url = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_key_photoprism_url");
                return url + "/library/photos?q=%s";
            }
            case "Google Drive":{
                return "https://drive.google.com/drive/search?q=%s";
            }
            case "Dropbox":{
                return "https://www.dropbox.com/search/personal?query=%s";
            }
            case "OneDrive":{
                return "https://onedrive.live.com/?id=root&qt=search&q=%s";
            }
            default:{
                return "";
            }
        }
    }


    /**
     * Only Google Photos hides the video play icon.
     */
    public static boolean shouldShowVideoPlayIcon(){
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Google Photos":{
                return false;
            }
            default:{
                return true;
            }
        }
    }

    // Only supported for local media and for PhotoPrism
    public static String getVideoUriString(MediaItem mediaItem){
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            // The "/t/" and "fit_1920" parts must both be in the thumbnail URI, e.g.
            // ".../t/abc/tok/fit_1920" becomes ".../videos/abc/tok/mp4".
            case "PhotoPrism":{
                //need to replace the thumbnail with the video URI
                return mediaItem.getUri().toString().replace("/t/", "/videos/").replace("fit_1920", "mp4");
            }
            case "Local Storage":{
                return mediaItem.getUri().toString();
            }
            // Unsupported providers get null here, not the "" the URL methods return.
            default:{
                return null ;
            }
        }
    }

}
