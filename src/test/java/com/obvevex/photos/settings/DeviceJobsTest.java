package com.obvevex.photos.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.details_standalone.DetailsStandaloneAppActivity;
import com.obvevex.photos.exceptions.WriteAccessAsked;
import com.obvevex.photos.new_photos_trigger.receiver.MediaContentJob;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.storage_access.SAFHelpActivity;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;
import com.obvevex.photos.video.VideoPlayerAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import standin.device.ExternalStorageDocumentsStandIn;

/**
 * Jobs 39, 44 and 45, where the device plays a part: a new camera photo reaches the app through the
 * content-trigger job; another app opens a photo or a video in the standalone viewer; the user grants
 * the SD card through the folder picker, and the app then writes there through the granted tree.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UserPreferencesHandler.CACHE.clear();
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
    }

    @Test
    public void job39_aNewCameraPhotoWithoutPositionGetsTheMissingLocationNotification() throws Exception {
        File camera = Device.install(new File("stubs/sample-photos"));
        ActivityController<MainAppActivity> main = Robolectric.buildActivity(MainAppActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        assertTrue(Device.runUntilLoaded(60_000));
        // While the app runs, the camera saves a photo taken now, without GPS (no_gps.jpg with today's EXIF date).
        String today = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date());
        String jpeg = new String(Files.readAllBytes(new File("stubs/sample-photos/no_gps.jpg").toPath()), StandardCharsets.ISO_8859_1);
        File photo = new File(camera, "IMG_NOW.jpg");
        Files.write(photo.toPath(), jpeg.replace("2024:06:01 09:15:00", today).getBytes(StandardCharsets.ISO_8859_1));
        Uri uri = Device.media.add(photo);

        // The app's start asked JobScheduler to run its job when the media library's images change.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = mediaContentJob(scheduler);
        assertNotNull(job);
        assertTrue(uri.toString().startsWith(job.getTriggerContentUris()[0].getUri().toString()));
        // ... so the system runs it with the changed item (a one-shot trigger: the job schedules itself again)
        scheduler.cancel(job.getId());
        MediaContentJob service = Robolectric.setupService(MediaContentJob.class);
        service.onStartJob(new JobParameters(null, "", job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
                false, false, false, new Uri[]{uri}, new String[]{"media"}, null));
        assertNotNull(mediaContentJob(scheduler));

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Device.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10_000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("MISSING_LOCATION", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainAppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("IMG_NOW", tap.getStringExtra("search_query"));
        assertEquals(photo.getAbsolutePath().hashCode(), tap.getIntExtra("notification_id", -1));

        // the running app lists the new photo without a reload
        assertTrue(Device.runUntil(() -> DataHolderSingleton.mediaDataArrayList.stream().anyMatch(item -> "IMG_NOW".equals(item.getTitle())), 30_000));
        assertTrue(Device.runUntilLoaded(60_000));

        // the tap brings the running main screen back (singleTask): it removes the notification and finds the photo
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        main.newIntent(tap);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent[] found = new Intent[1];
        assertTrue(Device.runUntil(() -> (found[0] = shadowOf(main.get()).getNextStartedActivity()) != null, 5000));
        assertEquals(SubsetPreviewAppActivity.class.getName(), found[0].getComponent().getClassName());
        assertEquals("IMG_NOW", DataHolderSingleton.getDataHolderById(found[0].getIntExtra("dataHolderId", -1)).getMediaDataArrayList().get(0).getTitle());
    }

    @Test
    public void job44_anotherAppOpensAPhotoShowsItsInfoAndDeletesIt() throws Exception {
        File camera = Device.install(new File("stubs/sample-photos"));
        Uri paris = Device.media.add(new File(camera, "paris.jpg"));
        DetailsStandaloneAppActivity viewer = openWith(new Intent(Intent.ACTION_VIEW).setDataAndType(paris, "image/jpeg"));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.media_is_video).getVisibility());

        shadowOf(viewer).clickMenuItem(R.id.action_info);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(info.getListView().getAdapter().getCount() > 0);
        info.dismiss();

        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(camera, "paris.jpg").exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void job44_anotherAppOpensAVideoAndATapPlaysIt() throws Exception {
        File camera = Device.install(new File("stubs/sample-photos"));
        File clip = new File(camera, "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Uri video = Device.media.add(clip);
        DetailsStandaloneAppActivity viewer = openWith(new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.media_is_video).getVisibility());

        // No video decoder here draws the first frame: the test shows one where the device would.
        PhotoView photoView = viewer.findViewById(R.id.main_standalone_image);
        ShapeDrawable frame = new ShapeDrawable();
        frame.setIntrinsicWidth(320);
        frame.setIntrinsicHeight(240);
        photoView.setImageDrawable(frame);
        tap(photoView);
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayerAppActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.toString(), play.getStringExtra("uri"));
    }

    @Test
    public void job45_theGrantedSdCardTreeIsStoredAndFoundAgainForTheNextWrite() throws Exception {
        Device.install(new File("stubs/sample-photos"));
        // The SD card: Robolectric's device keeps the app's external files on a volume apart from the
        // primary storage (as an app's folder on a card), so that volume plays the card, with a photo.
        String appFolder = context.getExternalFilesDirs(null)[0].getAbsolutePath();
        File card = new File(appFolder.substring(0, appFolder.indexOf("/Android/data/")));
        String volume = card.getName();
        new File(card, "DCIM").mkdirs();
        File photo = new File(card, "DCIM/berlin.jpg");
        Files.copy(new File("stubs/sample-photos/berlin.jpg").toPath(), photo.toPath());
        Uri photoUri = Device.media.add(photo);
        ExternalStorageDocumentsStandIn documents = Robolectric.buildContentProvider(ExternalStorageDocumentsStandIn.class)
                .create(ExternalStorageDocumentsStandIn.providerInfo()).get();
        documents.addVolume(volume, card);
        MediaItem item = MediaItem.fromUri(context, photoUri);
        String trips = new File(card, "Trips").getAbsolutePath();

        // Moving it into a new folder on the card needs write access there: the app asks for it.
        try {
            MediaItemOperations.moveMedia(context, item, trips);
            fail("moved without write access");
        } catch (WriteAccessAsked expected) {
            // the guide opens
        }
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SAFHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(DocumentsContract.buildDocumentUri(ExternalStorageDocumentsStandIn.AUTHORITY, volume + ":").toString(), help.getStringExtra("uri"));

        // The guide opens the folder picker, where the user picks the card's root.
        ActivityController<SAFHelpActivity> guide = Robolectric.buildActivity(SAFHelpActivity.class, help).setup();
        ShadowActivity.IntentForResult picker = shadowOf(guide.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsStandIn.AUTHORITY, volume + ":");
        shadowOf(guide.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertTrue(guide.get().isFinishing());
        assertEquals(tree.toString(), UserPreferencesHandler.readValue(context, "pref_uri_sd_card"));
        assertEquals(tree, context.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // The repeated move finds the stored tree and writes through it.
        byte[] bytes = Files.readAllBytes(photo.toPath());
        assertEquals(new File(trips, "berlin.jpg").getAbsolutePath(), MediaItemOperations.moveMedia(context, item, trips));
        assertArrayEquals(bytes, Files.readAllBytes(new File(trips, "berlin.jpg").toPath()));
        assertFalse(photo.exists());
    }

    private static JobInfo mediaContentJob(JobScheduler scheduler) {
        for (JobInfo job : scheduler.getAllPendingJobs())
            if (job.getService().getClassName().equals(MediaContentJob.class.getName()))
                return job;
        return null;
    }

    /** Another app's "open with": the system offers the viewer for the intent, which then opens. */
    private DetailsStandaloneAppActivity openWith(Intent view) {
        boolean offered = false;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, 0))
            offered |= info.activityInfo.name.equals(DetailsStandaloneAppActivity.class.getName());
        assertTrue(offered);
        DetailsStandaloneAppActivity viewer = Robolectric.buildActivity(DetailsStandaloneAppActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    /** A single tap in the middle of the view (confirmed after the double-tap timeout). */
    private static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
