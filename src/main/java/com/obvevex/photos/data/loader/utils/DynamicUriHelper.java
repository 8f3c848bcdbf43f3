package com.obvevex.photos.data.loader.utils;

import android.net.Uri;

import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;

public class DynamicUriHelper {


    /**
     * Null until set. While null, uris are returned unchanged.
     */
    public static String downloadToken;


    // Replaces the %s placeholder of PhotoPrism uris with the current download token
    public static Uri treatUri(Uri oldUri){

        // Only the PhotoPrism provider is affected. Every %s occurrence is replaced, not just the
        // first.
        if(DataProviderSelectionDialogActivity.isPhotoPrismContentProvider){
            if(downloadToken != null && oldUri.toString().contains("%s")){
                return Uri.parse(oldUri.toString().replace("%s", downloadToken));
            }
        }


        // Without a token or a placeholder, the same Uri instance is returned.
        return oldUri;
    }

}
