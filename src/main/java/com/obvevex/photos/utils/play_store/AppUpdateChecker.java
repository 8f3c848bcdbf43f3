package com.obvevex.photos.utils.play_store;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the Play Store for the newest version of the app and compares it with the installed one.
 * Network work: call it off the main thread.
 */
public class AppUpdateChecker {

    /**
     * System property with the URL of the page to ask instead of the app's Play Store details
     * page (e.g. a stand-in server).
     */
    public static final String DETAILS_URL_PROPERTY = "com.obvevex.photos.play_store_details_url";

    /**
     * The details page carries the current version in its embedded data as [[["1.2.3"]]
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)*)\"]]");

    /**
     * The store's version when it is newer than the installed one, otherwise null (also when the
     * installed version is unknown). Throws when the page can't be loaded or shows no version.
     */
    @Nullable
    public static String getNewestVersionIfAvailable(Activity activity) throws Exception {
        String url = System.getProperty(DETAILS_URL_PROPERTY, MarketHelper.getMarketUrl(activity));
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        String page;
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception(String.format("The update check got HTTP %s from %s", response.code(), url));
            }
            page = response.body().string();
        }
        Matcher matcher = VERSION_PATTERN.matcher(page);
        if (!matcher.find()) {
            throw new Exception(String.format("The update check found no version on %s", url));
        }
        String newestVersion = matcher.group(1);
        String installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        if (installedVersion == null) {
            return null;
        }
        return compareVersions(newestVersion, installedVersion) > 0 ? newestVersion : null;
    }

    /**
     * Compares dot-separated versions part by part as numbers; a missing part counts as 0 and a
     * suffix such as "-beta" is ignored, so "1.10" > "1.9" and "1.2" == "1.2.0".
     */
    private static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int compared = Long.compare(getNumber(parts1, i), getNumber(parts2, i));
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    private static long getNumber(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
