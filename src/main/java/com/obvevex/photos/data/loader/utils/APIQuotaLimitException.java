/*
 * Checked exception signalling that an API quota limit was hit.
 */
package com.obvevex.photos.data.loader.utils;

public class APIQuotaLimitException extends Exception {

    public APIQuotaLimitException(String message){
        super(message);
    }
}
