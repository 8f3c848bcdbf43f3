// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// a GET request with its query options. A URL starting with "/" is resolved against the signed-in
// account's service root when sent; a full URL (a server's nextLink) is sent as it is, with the
// options added to its query.
package com.onedrive.sdk.http;

import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public abstract class BaseRequest {

    private final String mRequestUrl;
    private final IOneDriveClient mClient;
    private final List<Option> mOptions = new ArrayList<>();

    protected BaseRequest(final String requestUrl, final IOneDriveClient client, final List<Option> options) {
        mRequestUrl = requestUrl;
        mClient = client;
        if (options != null) {
            mOptions.addAll(options);
        }
    }

    protected IOneDriveClient getClient() {
        return mClient;
    }

    protected void addQueryOption(final String name, final String value) {
        mOptions.add(new QueryOption(name, value));
    }

    protected JSONObject sendGet() throws ClientException {
        IAccountInfo accountInfo = mClient.getAuthenticator().getAccountInfo();
        if (accountInfo == null) {
            throw new ClientException("Not signed in to OneDrive", null);
        }
        String url = mRequestUrl.startsWith("/") ? accountInfo.getServiceRoot() + mRequestUrl : mRequestUrl;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new ClientException("Invalid request URL: " + url, null);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Option option : mOptions) {
            builder.addQueryParameter(option.getName(), option.getValue());
        }
        return mClient.getHttpProvider().get(builder.build().toString(), accountInfo.getAccessToken());
    }

    protected interface ResponseParser<T> {
        T parse(JSONObject response) throws JSONException;
    }

    protected <T> T send(final ResponseParser<T> parser) throws ClientException {
        try {
            return parser.parse(sendGet());
        } catch (JSONException e) {
            throw new ClientException("Unexpected OneDrive answer: " + e.getMessage(), e);
        }
    }

    /**
     * Sends on a background thread; the callback runs on the foreground (main thread).
     */
    protected <T> void send(final ResponseParser<T> parser, final ICallback<T> callback) {
        final IExecutors executors = mClient.getExecutors();
        executors.performOnBackground(() -> {
            try {
                executors.performOnForeground(send(parser), callback);
            } catch (final ClientException e) {
                executors.performOnForeground(e, callback);
            } catch (final RuntimeException e) {
                executors.performOnForeground(new ClientException("OneDrive request failed: " + e, e), callback);
            }
        });
    }
}
