package com.obvevex.photos.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.Screens;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.details_preview.DetailsPreviewAppActivity;
import com.obvevex.photos.dialogs.location_fixer_dialog.LocationFixer;
import com.obvevex.photos.main_view_types.main_view_rv.all.RVViewHolderBaseClass;
import com.obvevex.photos.photo_stream.PhotoStreamRecyclerViewAdapter;
import com.obvevex.photos.place_picker.SimplePlacePickerActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;
import com.obvevex.photos.utils.ExternalAppHelper;
import com.obvevex.photos.video.VideoPlayerAppActivity;

import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 23 to 34 on the device's photos (copies of stubs/sample-photos), from the start's map: the
 * latest-photos block opens the list, a tap the preview, a tap on the photo the details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
    private final Screens screens = new Screens();
    private MainAppActivity main;
    private File camera;

    @Before
    public void start() throws Exception {
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
        UserPreferencesHandler.CACHE.clear();
        camera = Device.install(new File("stubs/sample-photos"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        main = open(MainAppActivity.class, launch);
        assertTrue(Device.runUntilLoaded(60_000));
    }

    @After
    public void stop() {
        screens.closeAll();
    }

    // ---------------------------------------------------------------- job 23

    @Test
    public void job23_listPreviewDetailsAndPhotoStripSelectsAPhoto() throws Exception {
        DetailsAppActivity details = details();
        ViewPager pager = details.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("1/5", details.getSupportActionBar().getTitle().toString().replace(" ", ""));

        // The strip is attached 1.5 s after the screen opens.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        RecyclerView strip = details.findViewById(R.id.photoStreamRecyclerView);
        assertTrue(strip.getAdapter() instanceof PhotoStreamRecyclerViewAdapter);
        assertEquals(5, strip.getAdapter().getItemCount());
        Device.runUntil(() -> strip.findViewHolderForAdapterPosition(3) != null, 2000);
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        Device.runUntil(() -> pager.getCurrentItem() == 3, 2000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/5", details.getSupportActionBar().getTitle().toString().replace(" ", ""));
        // The "current" payload redraws the selection: the chosen thumbnail is opaque.
        ShadowLooper.idleMainLooper();
        ImageView selected = strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.photoStreamImageView);
        assertEquals(1.0f, selected.getAlpha(), 0.01);
        assertEquals(0.5f, ((ImageView) strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photoStreamImageView)).getAlpha(), 0.01);
    }

    @Test
    public void job23_aTapOnAVideoPageOpensThePlayerWithItsUri() throws Exception {
        // Local videos are loaded only with Pro, so the video is put into the screen's list as the list would hold it.
        File clip = new File(camera, "clip.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        Uri uri = Device.media.add(clip);
        MediaItem video = new MediaItem(uri.getLastPathSegment(), "clip", "", MediaItem.MediaType.VIDEO, "video/mp4", "Camera", Calendar.getInstance(), clip.length());
        DataHolderSingleton.DataHolder holder = DataHolderSingleton.pushNewDataHolder(null, new java.util.concurrent.CopyOnWriteArrayList<>(List.of(video)));
        DetailsHelper.startActivity(main, holder.getId(), 0);
        DetailsAppActivity details = follow(main, DetailsAppActivity.class);

        tap(page(details, "clip").findViewById(R.id.photoView));
        VideoPlayerAppActivity player = follow(details, VideoPlayerAppActivity.class);
        assertEquals(uri.toString(), player.getIntent().getStringExtra("uri"));
        assertFalse(player.isFinishing());
        com.google.android.exoplayer2.ui.StyledPlayerView view = player.findViewById(R.id.player);
        assertEquals(uri, view.getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }

    // ---------------------------------------------------------------- job 24

    @Test
    public void job24_setLocationByNearestPhotoByDevicePositionAndByThePlacePicker() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "no_gps");
        File file = file(item);

        menu(details, R.id.action_set_location);
        View nearest = sheet(details).getView().findViewById(R.id.acceptNearestPhotoButton);
        assertTrue(nearest.isEnabled());
        LatLng suggested = Device.map(details, R.id.mapNearestPhotoPosition).getMarkers().get(0).getPosition();
        nearest.performClick();
        Device.runUntil(() -> item.getPosition() != null, 3000);
        assertPosition(suggested.latitude, suggested.longitude, ExifHelper.getLocation(details, MediaItem.fromUri(details, Uri.fromFile(file))));
        assertTrue(DataHolderSingleton.mediaDataArrayList.stream().anyMatch(other -> other != item && suggested.equals(other.getPosition())));

        menu(details, R.id.action_set_location);
        View lastKnown = sheet(details).getView().findViewById(R.id.acceptLastKnownButton);
        Device.runUntil(lastKnown::isEnabled, 3000);
        lastKnown.performClick();
        Device.runUntil(() -> false, 300);
        assertPosition(52.5163, 13.3777, ExifHelper.getLocation(details, MediaItem.fromUri(details, Uri.fromFile(file))));

        menu(details, R.id.action_set_location);
        sheet(details).getView().findViewById(R.id.pickCustomLocation).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(SimplePlacePickerActivity.class.getName(), pick.getComponent().getClassName());
        SimplePlacePickerActivity picker = open(SimplePlacePickerActivity.class, pick);
        GoogleMap map = mapOf((com.google.android.gms.maps.SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment));
        map.performMapClick(new LatLng(41.9028, 12.4964));
        Marker marker = map.getMarkers().get(map.getMarkers().size() - 1);
        map.performMarkerClick(marker);
        assertTrue(picker.isFinishing());
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Device.runUntil(() -> false, 300);
        assertPosition(41.9028, 12.4964, ExifHelper.getLocation(details, MediaItem.fromUri(details, Uri.fromFile(file))));
        assertPosition(41.9028, 12.4964, item.getPosition());
    }

    @Test
    public void job24_theNewestPhotoIsOfferedTheNearestTaggedPhotoPastAnUntaggedOne() throws Exception {
        MediaItem newest = new MediaItem("1", "newest.jpg", Calendar.getInstance(), MediaItem.MediaType.IMAGE, "image/jpeg");
        MediaItem untagged = new MediaItem("2", "untagged.jpg", Calendar.getInstance(), MediaItem.MediaType.IMAGE, "image/jpeg");
        MediaItem tagged = new MediaItem("3", "tagged.jpg", Calendar.getInstance(), MediaItem.MediaType.IMAGE, "image/jpeg");
        tagged.setPosition(new LatLng(48.8566, 2.3522));
        DataHolderSingleton.mediaDataArrayList.clear();
        DataHolderSingleton.mediaDataArrayList.addAll(List.of(newest, untagged, tagged));

        AtomicReference<MediaItem> nearest = new AtomicReference<>();
        LocationFixer.getNearestPhotoLocationByDate(main, "newest.jpg", null, (item, found) -> nearest.set(found));
        assertSame(tagged, nearest.get());
    }

    // ---------------------------------------------------------------- jobs 25 - 28

    @Test
    public void job25_setDateWritesTheDateTakenIntoTheFile() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "paris");
        Calendar before = (Calendar) item.getDateTaken().clone();

        menu(details, R.id.action_set_date);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePicker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) details.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        datePicker.onDayOfMonthSelected(2019, Calendar.JULY, 14);
        datePicker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePicker = (com.wdullaer.materialdatetimepicker.time.TimePickerDialog) details.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        timePicker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();

        Calendar written = ExifHelper.getDateTaken(details, MediaItem.fromUri(details, Uri.fromFile(file(item))));
        assertEquals(2019, written.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, written.get(Calendar.MONTH));
        assertEquals(14, written.get(Calendar.DAY_OF_MONTH));
        assertEquals(before.get(Calendar.HOUR_OF_DAY), written.get(Calendar.HOUR_OF_DAY));
        assertEquals(2019, item.getDateTaken().get(Calendar.YEAR));
        // EXIF dates are "yyyy:MM:dd HH:mm:ss", which other readers parse too.
        String original = new ExifInterface(file(item)).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        assertTrue(original, original.matches("2019:07:14 \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void job26_theHeartSetsTheRatingInTheFileAndShowsIt() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "berlin");
        View page = page(details, "berlin");

        page.findViewById(R.id.img_rating).performClick();
        AlertDialog dialog = dialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(choices.getAdapter().getView(4, null, choices), 4, 4);
        ShadowLooper.idleMainLooper();

        assertEquals(Short.valueOf((short) 5), ExifHelper.getRating(details, MediaItem.fromUri(details, Uri.fromFile(file(item))), null));
        assertEquals("5", ((TextView) page.findViewById(R.id.txt_rating)).getText().toString());
        assertEquals(R.drawable.ic_favorite_48dp, shadowOf(((ImageView) page.findViewById(R.id.img_rating)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void job27_aKeywordAddedIsInTheFileAndRemovedAgain() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "potsdam");
        ChipGroup chips = page(details, "potsdam").findViewById(R.id.chipGroupKeywords);

        chips.getChildAt(0).performClick();
        AlertDialog dialog = dialog();
        findEditText(dialog.getWindow().getDecorView()).setText(" sanssouci ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("sanssouci", ExifHelper.getKeywords(details, MediaItem.fromUri(details, Uri.fromFile(file(item)))));
        assertEquals(2, chips.getChildCount());
        Chip keyword = (Chip) chips.getChildAt(0);
        assertEquals("sanssouci", keyword.getText().toString());

        keyword.performCloseIconClick();
        ShadowLooper.idleMainLooper();
        String left = ExifHelper.getKeywords(details, MediaItem.fromUri(details, Uri.fromFile(file(item))));
        assertTrue(left == null || left.isEmpty());
        assertEquals(1, chips.getChildCount());

        // keywords that another app wrote as XMP (dc:subject, one rdf:li each) are read one by one
        File tagged = new File(camera, "tagged.jpg");
        try (FileOutputStream out = new FileOutputStream(tagged)) {
            new JpegXmpRewriter().updateXmpXml(new File("stubs/sample-photos/paris.jpg"), out,
                    "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
                            + "<rdf:Description xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:subject><rdf:Bag>\n"
                            + "<rdf:li>bridge</rdf:li>\n<rdf:li>river</rdf:li>\n</rdf:Bag></dc:subject></rdf:Description></rdf:RDF></x:xmpmeta>");
        }
        assertEquals("bridge;river", ExifHelper.getKeywords(details, MediaItem.fromUri(details, Uri.fromFile(tagged))));
    }

    @Test
    public void job28_rotateWritesTheOrientation() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "paris");
        File file = file(item);

        menu(details, R.id.action_rotate_right);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        menu(details, R.id.action_rotate_right);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_180, new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        menu(details, R.id.action_rotate_left);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    // ---------------------------------------------------------------- job 29

    @Test
    public void job29_moveThroughTheFolderChooserMovesTheFileAndTheListFollows() throws Exception {
        File pictures = new File(camera.getParentFile().getParentFile(), "Pictures");
        assertTrue(pictures.mkdirs());
        DetailsAppActivity details = details();
        MediaItem item = show(details, "new_york");
        File from = file(item);

        menu(details, R.id.action_move);
        net.rdrei.android.dirchooser.DirectoryChooserFragment chooser = chooser(details);
        choose(chooser, "Pictures");
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();

        File to = new File(pictures, from.getName());
        assertFalse(from.exists());
        assertTrue(to.exists());
        assertEquals("Pictures", item.getFolderName());
        assertEquals(to, file(item));
        assertTrue(DataHolderSingleton.mediaDataArrayList.contains(item));
        assertEquals("Pictures", ((TextView) page(details, "new_york").findViewById(R.id.textViewFolder)).getText().toString());
        assertNull(Device.media.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{from.getAbsolutePath()}, null).moveToFirst() ? "row left" : null);
    }

    // ---------------------------------------------------------------- jobs 30, 31

    @Test
    public void job30_deleteRemovesTheFileOnlyAfterTheConfirmation() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "paris");
        File file = file(item);

        menu(details, R.id.action_delete);
        AlertDialog confirm = dialog();
        assertTrue(file.exists());
        assertTrue(DataHolderSingleton.mediaDataArrayList.contains(item));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertFalse(DataHolderSingleton.mediaDataArrayList.contains(item));
        assertEquals(4, ((ViewPager) details.findViewById(R.id.view_pager)).getAdapter().getCount());

        // Without confirmation (the settings screen's switch) the delete happens at once.
        PreferenceManager.getDefaultSharedPreferences(details).edit().putBoolean("pref_confirm_delete", false).commit();
        ShadowLooper.idleMainLooper();
        MediaItem next = show(details, "berlin");
        File nextFile = file(next);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        menu(details, R.id.action_delete);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertFalse(nextFile.exists());
        assertFalse(DataHolderSingleton.mediaDataArrayList.contains(next));
    }

    @Test
    public void job31_hideTakesThePhotoOutOfTheAppOnly() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "potsdam");
        File file = file(item);

        menu(details, R.id.action_hide);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(file.exists());
        assertFalse(DataHolderSingleton.mediaDataArrayList.contains(item));
        assertEquals(4, ((ViewPager) details.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- jobs 32 - 34

    @Test
    public void job32_infoShowsAllExifAndPastingCopiesThePositionToAnotherPhoto() throws Exception {
        DetailsAppActivity details = details();
        MediaItem berlin = show(details, "berlin");

        menu(details, R.id.action_info);
        AlertDialog info = dialog();
        ListView rows = info.getListView();
        assertEquals(9, rows.getAdapter().getCount());
        assertEquals("berlin", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text2)).getText().toString());
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog exif = exifDialog(info);
        assertTrue(messageOf(exif).contains("GPSLatitude"));
        exif.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        MediaItem noGps = show(details, "no_gps");
        menu(details, R.id.action_info);
        AlertDialog info2 = dialog();
        info2.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog exif2 = exifDialog(info2);
        exif2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        LatLng pasted = ExifHelper.getLocation(details, MediaItem.fromUri(details, Uri.fromFile(file(noGps))));
        assertPosition(berlin.getPosition().latitude, berlin.getPosition().longitude, pasted);
        assertPosition(berlin.getPosition().latitude, berlin.getPosition().longitude, noGps.getPosition());
    }

    @Test
    public void job33_whyAPhotoHasNoLocation() throws Exception {
        DetailsAppActivity details = details();
        show(details, "no_gps");

        menu(details, R.id.check_location_issues);
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && messageOf((AlertDialog) ShadowDialog.getLatestDialog()).contains("GPS"), 5000);
        assertTrue(messageOf((AlertDialog) ShadowDialog.getLatestDialog()).contains("the GPS information are empty"));
    }

    @Test
    public void job34_openWithGoogleMapsAndShowOnTheMap() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "berlin");
        // opening the photo in its cloud app is for cloud photos only
        assertNull(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_open_external_app));
        ExternalAppHelper.openExternalApp(details, item);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Local Storage not supported"));

        menu(details, R.id.action_open_with);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(item.getUri(), attach.getData());
        assertEquals("image/jpeg", attach.getType());
        assertEquals("image/jpeg", attach.getStringExtra("mimeType"));

        menu(details, R.id.action_show_on_google_maps);
        Intent maps = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("https://www.google.com/maps/@?api=1&map_action=map&center=" + item.getPosition().latitude + "," + item.getPosition().longitude));

        menu(details, R.id.action_navigate_on_google_maps);
        assertTrue(shadowOf(details).getNextStartedActivity().getDataString().startsWith("https://www.google.com/maps/dir/?api=1&destination=" + item.getPosition().latitude));

        GoogleMap map = Device.map(main, R.id.fragment);
        menu(details, R.id.action_show_on_map);
        assertTrue(details.isFinishing());
        Device.runUntil(() -> Math.abs(map.getCameraPosition().target.latitude - item.getPosition().latitude) < 1e-4, 3000);
        assertPosition(item.getPosition().latitude, item.getPosition().longitude, map.getCameraPosition().target);
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void aPhotoThatCannotBeReadOrWrittenReportsTheError() throws Exception {
        DetailsAppActivity details = details();
        MediaItem item = show(details, "berlin");
        View page = page(details, "berlin");
        assertTrue(file(item).delete());

        page.findViewById(R.id.img_rating).performClick();
        ListView choices = dialog().getListView();
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Exception while changing the rating of the file 'berlin'"));
    }

    @Test
    public void aTargetFolderThatCannotBeWrittenAsksForWriteAccessAndReportsTheError() throws Exception {
        File pictures = new File(camera.getParentFile().getParentFile(), "Pictures");
        DetailsAppActivity details = details();
        MediaItem item = show(details, "new_york");
        File from = file(item);
        String folder = item.getFolderName();
        // Where the moved photo would go, a folder of the same name is in the way.
        assertTrue(new File(pictures, from.getName()).mkdirs());

        menu(details, R.id.action_move);
        net.rdrei.android.dirchooser.DirectoryChooserFragment chooser = chooser(details);
        choose(chooser, "Pictures");
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();

        Intent askForAccess = shadowOf(details).getNextStartedActivity();
        assertEquals(com.obvevex.photos.storage_access.SAFHelpActivity.class.getName(), askForAccess.getComponent().getClassName());
        assertNotNull(askForAccess.getStringExtra("uri"));
        assertEquals("No write access", ShadowToast.getTextOfLatestToast());
        assertTrue(from.exists());
        assertEquals(from, file(item));
        assertEquals(folder, item.getFolderName());
    }

    @Test
    public void aCloudPhotoOffersNoExifActions() throws Exception {
        standin.photoprism.PhotoPrismServer server = new standin.photoprism.PhotoPrismServer(0, new File("stubs/sample-photos"), "admin", "secret");
        server.start();
        try {
            main.findViewById(R.id.button_provider_switch).performLongClick();
            com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity screen = follow(main, com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity.class);
            screen.findViewById(R.id.photoPrismConnectButton).performClick();
            AlertDialog connect = dialog();
            ((EditText) connect.findViewById(R.id.urlEditView)).setText(server.getUrl() + "/");
            ((EditText) connect.findViewById(R.id.userEditView)).setText("admin");
            ((EditText) connect.findViewById(R.id.passwordEditView)).setText("secret");
            connect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.runUntil(() -> screen.findViewById(R.id.photoPrismGoButton).isEnabled() && UserPreferencesHandler.readValue(screen, "pref_key_photoprism_access_token") != null, 10_000);
            screen.findViewById(R.id.photoPrismGoButton).performClick();
            assertTrue(Device.runUntilLoaded(30_000));
            assertTrue(Device.runUntil(() -> DataHolderSingleton.mediaDataArrayList.size() == 5
                    && DataHolderSingleton.mediaDataArrayList.stream().allMatch(photo -> photo.getUri().toString().startsWith(server.getUrl())), 30_000));

            DetailsAppActivity details = details();
            MediaItem item = show(details, "berlin.jpg");
            View page = page(details, "berlin.jpg");
            assertFalse(item.canStoreExif());
            Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
            for (int exifAction : new int[]{R.id.action_set_date, R.id.action_rotate_left, R.id.action_rotate_right, R.id.action_move, R.id.action_delete, R.id.action_open_with})
                assertNull(menu.findItem(exifAction));
            assertNotNull(menu.findItem(R.id.action_open_external_app));
            assertEquals(View.INVISIBLE, page.findViewById(R.id.rating_view).getVisibility());
            assertEquals(View.INVISIBLE, page.findViewById(R.id.chipGroupKeywords).getVisibility());
            menu(details, R.id.action_info);
            assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        } finally {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Map → latest photos block → list (first photo) → preview → tap on the photo → details screen. */
    private DetailsAppActivity details() throws Exception {
        main.findViewById(R.id.knownLocationsView).performClick();
        SubsetPreviewAppActivity subset = follow(main, SubsetPreviewAppActivity.class);
        RecyclerView list = subset.findViewById(R.id.recycler_view);
        Device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000);
        View photoInList = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && photoInList == null; i++) {
            final int position = i;
            list.scrollToPosition(i);
            Device.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof RVViewHolderBaseClass && holder.itemView.findViewById(R.id.image) != null)
                photoInList = ((RVViewHolderBaseClass) holder).main_view;
        }
        photoInList.performClick();
        DetailsPreviewAppActivity preview = follow(subset, DetailsPreviewAppActivity.class);
        ViewPager previewPager = preview.findViewById(R.id.view_pager);
        Device.runUntil(() -> previewPager.getAdapter() != null && previewPager.getChildCount() > 0, 5000);
        tap(previewPager.getChildAt(0).findViewById(R.id.photoView));
        DetailsAppActivity details = follow(preview, DetailsAppActivity.class);
        ShadowLooper.idleMainLooper();
        return details;
    }

    /** Swipes the details pager to the photo with the title; returns the photo. */
    private static MediaItem show(DetailsAppActivity details, String title) {
        ViewPager pager = details.findViewById(R.id.view_pager);
        List<MediaItem> items = DataHolderSingleton.getDataHolderById(details.getIntent().getIntExtra("dataHolderId", -1)).getMediaDataArrayList();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getName().equals(title)) {
                pager.setCurrentItem(i, false);
                ShadowLooper.idleMainLooper();
                return items.get(i);
            }
        throw new AssertionError("no " + title);
    }

    /** The pager's page that shows the photo with the title. */
    private static View page(Activity details, String title) throws InterruptedException {
        ViewPager pager = details.findViewById(R.id.view_pager);
        Device.runUntil(() -> findPage(pager, title) != null, 2000);
        View page = findPage(pager, title);
        assertNotNull("no page " + title, page);
        return page;
    }

    private static View findPage(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView name = pager.getChildAt(i).findViewById(R.id.textViewTitle);
            if (name != null && name.getText().toString().equals(title))
                return pager.getChildAt(i);
        }
        return null;
    }

    /** Chooses the toolbar's ⋮ item (it must be on the menu). */
    private static void menu(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull("not on the menu: " + activity.getResources().getResourceEntryName(id), menu.findItem(id));
        assertTrue(menu.performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    private static GoogleMap mapOf(com.google.android.gms.maps.SupportMapFragment fragment) throws InterruptedException {
        java.util.concurrent.atomic.AtomicReference<GoogleMap> map = new java.util.concurrent.atomic.AtomicReference<>();
        fragment.getMapAsync(map::set);
        Device.runUntil(() -> map.get() != null, 2000);
        return map.get();
    }

    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The dialog with all EXIF, shown after it was read in the background: OK, Copy, Paste. */
    private static AlertDialog exifDialog(AlertDialog info) throws InterruptedException {
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != info && ShadowDialog.getLatestDialog().isShowing()
                && "Copy".equals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString()), 5000);
        return dialog();
    }

    private static String messageOf(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The location fixer's bottom sheet. */
    private static androidx.fragment.app.Fragment sheet(DetailsAppActivity details) {
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.Fragment sheet = details.getSupportFragmentManager().findFragmentByTag("LocationFixerBSFragment");
        assertNotNull(sheet);
        return sheet;
    }

    @SuppressWarnings("deprecation")
    private static net.rdrei.android.dirchooser.DirectoryChooserFragment chooser(Activity activity) {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof net.rdrei.android.dirchooser.DirectoryChooserFragment)
                return (net.rdrei.android.dirchooser.DirectoryChooserFragment) fragment;
        throw new AssertionError("no folder chooser");
    }

    /** Taps the folder's row in the chooser's list. */
    private static void choose(net.rdrei.android.dirchooser.DirectoryChooserFragment chooser, String folder) {
        ListView folders = chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        for (int i = 0; i < folders.getAdapter().getCount(); i++)
            if (folder.equals(folders.getAdapter().getItem(i))) {
                folders.performItemClick(folders.getAdapter().getView(i, null, folders), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no folder " + folder);
    }

    private static File file(MediaItem item) {
        File file = com.obvevex.photos.utils.UriHelper.getFileForUri(RuntimeEnvironment.getApplication(), item.getUri());
        assertNotNull(file);
        return file;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return screens.open(type, intent).get();
    }

    /** Opens the activity that the given one started last (asserting its class). */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return open(type, started);
    }

    /** A finger's tap (down, up, then the double-tap timeout passes). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static void assertPosition(double latitude, double longitude, LatLng position) {
        assertNotNull(position);
        assertEquals(latitude, position.latitude, 1e-4);
        assertEquals(longitude, position.longitude, 1e-4);
    }
}
