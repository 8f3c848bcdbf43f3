package com.obvevex.photos.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obvevex.photos.MyApplication;

/**
 * Opens system settings screens, e.g. to grant a permission the user has denied for good. A
 * failure is only toasted.
 */
public class SystemSettingsHelper {

    /**
     * This app's details page, where its permissions are granted.
     */
    public static void openAppSettings(Activity activity) {
        open(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void openLocationServicesSettings(Activity activity) {
        open(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }
}
