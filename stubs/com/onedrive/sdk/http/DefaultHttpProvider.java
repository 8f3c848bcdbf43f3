// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// sends requests with OkHttp and reads JSON answers; an error answer
// ({"error":{"code":..,"message":..}}) or a failed connection becomes a ClientException.
package com.onedrive.sdk.http;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.logger.ILogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Only GET with a JSON answer is offered here; the SDK's provider sends every HTTP method and
 * raises OneDriveServiceException for error answers.
 */
public class DefaultHttpProvider implements IHttpProvider {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final ILogger mLogger;

    public DefaultHttpProvider(final ILogger logger) {
        mLogger = logger;
    }

    @Override
    public JSONObject get(final String url, final String accessToken) throws ClientException {
        mLogger.logDebug("GET " + url);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .header("Accept", "application/json")
                .build();
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : "";
            if (!response.isSuccessful()) {
                throw new ClientException(errorMessage(response.code(), text), null);
            }
            return new JSONObject(text);
        } catch (IOException | JSONException e) {
            mLogger.logError("GET " + url + " failed", e);
            throw new ClientException("OneDrive request failed: " + e.getMessage(), e);
        }
    }

    private static String errorMessage(final int status, final String body) {
        try {
            JSONObject error = new JSONObject(body).getJSONObject("error");
            return error.optString("code") + ": " + error.optString("message") + " (HTTP " + status + ")";
        } catch (JSONException e) {
            return "OneDrive request failed (HTTP " + status + ")";
        }
    }
}
