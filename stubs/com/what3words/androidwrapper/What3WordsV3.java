// Stand-in for the what3words Android wrapper (com.what3words.androidwrapper), written for this
// app's callers: the served Java wrapper (com.what3words.javawrapper) does the work; this adds the
// app's package name header, as the Android wrapper does, and takes the API endpoint from the
// system property w3w.api.endpoint (default https://api.what3words.com/v3/).
package com.what3words.androidwrapper;

import android.content.Context;

public class What3WordsV3 extends com.what3words.javawrapper.What3WordsV3 {

    public static final String ENDPOINT_PROPERTY = "w3w.api.endpoint";
    public static final String DEFAULT_ENDPOINT = "https://api.what3words.com/v3/";

    public What3WordsV3(String apiKey, Context context) {
        super(apiKey, endpoint(), context.getPackageName(), null, null);
    }

    private static String endpoint() {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT);
        return endpoint.endsWith("/") ? endpoint : endpoint + "/";
    }
}
