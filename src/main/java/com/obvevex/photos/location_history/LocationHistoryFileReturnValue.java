/*
 * Pairs a type string with a temporary file so both can be returned together.
 */
package com.obvevex.photos.location_history;

import java.io.File;

class LocationHistoryFileReturnValue {
    public String type;
    public File tempFile;

    public LocationHistoryFileReturnValue(String type, File tempFile){
        this.type = type;
        this.tempFile = tempFile;
    }
}
