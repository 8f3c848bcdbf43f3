package com.obvevex.photos.missing_photo_location;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

/**
 * Notifications on channel MISSING_LOCATION about camera photos that were just taken without a
 * position. Nothing is posted while pref_disable_taken_photos_notifications is on.
 */
public class MissingPhotoLocationHelper {
    private static final String TAG = "MissingPhotoLocation";
    private static final String CHANNEL_ID = "MISSING_LOCATION";
    private static final int NOTIFICATION_ID_LOCATION_SERVICES_DISABLED = 100;

    /**
     * One notification per photo (its id comes from the path). A tap opens the main screen, which
     * searches the photo by its name, so it can be opened and given a position; MainAppActivity
     * removes the notification through the notification_id extra.
     */
    public static void handleUntaggedItem(Context context, MediaItem mediaItem, Uri uri, String path) {
        if (notificationsDisabled(context)) {
            return;
        }
        int notificationId = path.hashCode();
        String name = mediaItem.getName() != null ? mediaItem.getName() : uri.getLastPathSegment();

        Intent intent = new Intent(context, MainAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("search_query", name);
        intent.putExtra("notification_id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String text = String.format("%s was taken without a position. Tap to find it and set its location.", name);
        notify(context, notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_general)
                .setContentTitle("Photo without location")
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * A photo was taken while location services were off. One notification (replaced on each new
     * photo) opens the system's location settings.
     */
    public static void handleDisabledLocationServices(Context context) {
        if (notificationsDisabled(context)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_LOCATION_SERVICES_DISABLED, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String text = "Your new photos get no position while location services are off. Tap to turn them on.";
        notify(context, NOTIFICATION_ID_LOCATION_SERVICES_DISABLED, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_location_disabled_24dp)
                .setContentTitle("Location services are disabled")
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    private static boolean notificationsDisabled(Context context) {
        if ((Boolean) UserPreferencesHandler.readValue(context, UserPreferencesHandler.PREF_KEY_DISABLE_TAK_P_NOTIF)) {
            Log.d(TAG, "Taken photos notifications are disabled");
            return true;
        }
        return false;
    }

    private static void notify(Context context, int notificationId, Notification notification) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Without the notification permission (API 33+) or with the app's notifications turned
        // off, the system would drop the notification anyway.
        if (!notificationManager.areNotificationsEnabled()) {
            Log.d(TAG, "Notifications are not enabled for this app");
            return;
        }
        try {
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
    }
}
