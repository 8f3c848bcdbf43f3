// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// sends the SDK's HTTP requests.
package com.onedrive.sdk.http;

import com.onedrive.sdk.core.ClientException;

import org.json.JSONObject;

public interface IHttpProvider {

    /**
     * GETs url with "Authorization: bearer accessToken" and returns the JSON body.
     */
    JSONObject get(String url, String accessToken) throws ClientException;
}
