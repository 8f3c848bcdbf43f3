package com.obvevex.photos.utils.play_store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvevex.photos.MyApplication;

/**
 * The app's Play Store page.
 */
public class MarketHelper {

    public static String getMarketUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Opens the page in the Play Store app, or in a browser when no store app is installed.
     */
    public static void openMarket(Activity activity) {
        try {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl(activity))));
            }
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }
}
