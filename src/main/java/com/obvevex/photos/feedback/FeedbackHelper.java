/*
 * Builds a feedback email and hands it to a chooser. The subject holds the app name, a fixed
 * version text, the current date and time and an optional reason. The body holds the Android
 * version, the current data provider, the purchase flags, item counts and an optional message, all
 * read from static fields of other classes. A three-button dialog then picks the outcome: the
 * first listener attaches logcat dumps, recent location history, a screenshot and the custom logs
 * through FileProviderHelper, the second sends the text alone, and the third does nothing.
 */
package com.obvevex.photos.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.dialogs.YesNoCancelMessageDialog;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.location_history.LocationHistoryCacheHelper;
import com.obvevex.photos.location_history.LocationHistoryHelper;
import com.obvevex.photos.share.FileProviderHelper;
import com.obvevex.photos.utils.LogUtil;
import com.obvevex.photos.utils.WindowHelper;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

public class FeedbackHelper {
    /**
     * The subject prefix is the app-name string resource, the fixed text " 9.12.01 Feedback " and
     * the current time from DateTimeFormatter, called with false as its second argument.
     */
    private static String getFeedbackTitle(@NonNull Context context) {
        return context.getResources().getString(R.string.my_app_name) + " 9.12.01 Feedback " + DateTimeFormatter.getFormattedDateTime(Calendar.getInstance(), false);
    }

    /**
     * Runs logcat with -d, so it dumps and exits, and -t 1000, so it keeps the last 1000 lines,
     * while silencing the OpenGLRenderer and EventBus tags; with onlyForPackage the dump is
     * limited to this process's pid. The method never throws: on failure it returns whatever it
     * read, followed by "(error)" and the exception text.
     */
    private static String getLogcatContent(boolean onlyForPackage) {
        final StringBuilder log = new StringBuilder();
        Process process = null;
        try {
            if (onlyForPackage)
                process = Runtime.getRuntime().exec(String.format("logcat --pid=%s OpenGLRenderer:S EventBus:S -d -t 1000", android.os.Process.myPid()));
            else
                process = Runtime.getRuntime().exec("logcat OpenGLRenderer:S EventBus:S -d -t 1000");
            // Because -d makes logcat exit after the dump, reading until null ends the loop, and
            // try-with-resources closes the reader.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    log.append(line);
                    log.append('\n');
                }
            }
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
            log.append("(error)\n");
            log.append(e);
        } finally {
            // process is still null when exec itself threw; otherwise the process is destroyed
            // even if reading failed.
            if (process != null)
                process.destroy();
        }
        return log.toString();
    }

    /**
     * Counts items with no position. When the provider loads positions by task, an item counts
     * only if it also has a raw position; otherwise every item with a null position counts.
     */
    private static int getUnknownLocationsCount() {
        // The loop walks a snapshot copy, so changes to the shared list during the loop do not
        // affect the iteration.
        ArrayList<MediaItem> mediaDataArrayListCopy = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
        int unknownLocationsCount = 0;
        for (MediaItem mediaItem : mediaDataArrayListCopy) {
            if (mediaItem.getPosition() == null && (!DataProviderSelectionDialogActivity.providerLoadsPositionByTask || mediaItem.getRawPosition() != null))
                unknownLocationsCount++;
        }
        return unknownLocationsCount;
    }

    public static void onFeedbackAction(final @NonNull Activity activity, @Nullable String feedbackReason, @Nullable String additionalMessage) {
        String feedbackTitle = getFeedbackTitle(activity);
        if (feedbackReason != null)
            feedbackTitle = feedbackTitle + String.format(" - %s", feedbackReason);
        StringBuilder extendedTextBuilder = new StringBuilder();
        extendedTextBuilder.append("Android ");
        extendedTextBuilder.append(Build.VERSION.RELEASE);
        extendedTextBuilder.append(" (API ");
        extendedTextBuilder.append(Build.VERSION.SDK_INT);
        extendedTextBuilder.append(")\n");
        // Example body header: "Android 13 (API 33)\nPhotoPrism / 1 100000 / 250 items (3
        // unmapped)". That is the provider, the pro flag, then six pack flags in the order 1 to 5
        // and ultimate.
        extendedTextBuilder.append(DataProviderSelectionDialogActivity.currentProviderMemoryCache);
        extendedTextBuilder.append(" / ");
        extendedTextBuilder.append(InAppPurchaseHelper.purchasedStatePro ? "1" : "0");
        extendedTextBuilder.append(" ");
        extendedTextBuilder.append(InAppPurchaseHelper.purchasedStateProPack1 ? "1" : "0");
        extendedTextBuilder.append(InAppPurchaseHelper.purchasedStateProPack2 ? "1" : "0");
        extendedTextBuilder.append(InAppPurchaseHelper.purchasedStateProPack3 ? "1" : "0");
        extendedTextBuilder.append(InAppPurchaseHelper.purchasedStateProPack4 ? "1" : "0");
        extendedTextBuilder.append(InAppPurchaseHelper.purchasedStateProPack5 ? "1" : "0");
        extendedTextBuilder.append(InAppPurchaseHelper.purchasedStateProPackUltimate ? "1" : "0");
        extendedTextBuilder.append(" / ");
        extendedTextBuilder.append(DataHolderSingleton.mediaDataArrayList.size());
        extendedTextBuilder.append(" items (");
        extendedTextBuilder.append(getUnknownLocationsCount());
        extendedTextBuilder.append(" unmapped)\n\n");
        if (additionalMessage != null) {
            extendedTextBuilder.append("=== Additional message:\n");
            extendedTextBuilder.append(additionalMessage);
            extendedTextBuilder.append("\n\n");
        }
        final String extendedText = extendedTextBuilder.toString();
        // subject and extendedText are final copies, so the dialog lambdas can capture them.
        final String subject = feedbackTitle;
        YesNoCancelMessageDialog.show(
                activity,
                activity.getString(R.string.action_feedback),
                activity.getString(R.string.include_debug_information),
                (dialog12, which1) -> {
                    // ACTION_SEND_MULTIPLE is needed because EXTRA_STREAM carries a list of URIs.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.mail_address)});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, extendedText);
                    ArrayList<Uri> uris = new ArrayList<>();
                    // If a logcat attachment fails, the outer catch skips the rest of this block
                    // and shows a toast. A location history failure is caught on its own, so the
                    // logcat files already added stay in the list.
                    try {
                        uris.add(FileProviderHelper.saveTextForProviding(activity, "Logcat", getLogcatContent(false)));
                        uris.add(FileProviderHelper.saveTextForProviding(activity, "Logcat for package", getLogcatContent(true)));
                        try {
                            String desc = "Last location history entries";
                            // Takes the latest 100 entries from the cached location history data
                            // lists.
                            String data = LocationHistoryHelper.getLatestEntries(LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists(), 100);
                            uris.add(FileProviderHelper.saveTextForProviding(activity, desc, data));
                        } catch (Exception e2) {
                            // Location history is optional, skip it silently
                        }
                    } catch (Exception e) {
                        MyApplication.toastSomething(e);
                    }
                    // The screenshot and the custom logs each have their own try, so one failing
                    // does not drop the other attachments.
                    try {
                        Bitmap bitmap = WindowHelper.getAppScreenshot(activity);
                        uris.add(FileProviderHelper.saveBitmapForProviding(activity, bitmap, "App screenshot", null));
                    } catch (Exception e) {
                        MyApplication.toastSomething(e);
                    }
                    try {
                        uris.add(FileProviderHelper.saveTextForProviding(activity, "Custom Log", LogUtil.get()));
                        uris.add(FileProviderHelper.saveTextForProviding(activity, "Custom Log - Errors", LogUtil.getE()));
                    } catch (Exception e) {
                        MyApplication.toastSomething(e);
                    }
                    // uris may be empty if every save failed; the email is still offered, with
                    // only its text.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
                    // Lets the receiving app read the content URIs that FileProviderHelper
                    // produced.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setType("text/*");
                    activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.action_feedback)));
                },
                (dialog1, which1) -> {
                    // The text-only variant uses plain ACTION_SEND, with no attachments and no URI
                    // read grant.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.mail_address)});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, extendedText);
                    emailIntent.setType("text/*");
                    activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.action_feedback)));
                },
                (dialog13, which12) -> {

                }
        );
    }
}
