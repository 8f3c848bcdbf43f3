/*
 * Tests the Google Drive provider against a local Drive server that serves a temporary folder
 * tree. Each test resets app state, copies four sample photos into that tree, and points the app
 * at the server through a system property. signInOnProviderScreen clears the chosen provider so
 * the main activity opens the provider screen, then signs in there. Tests go on by pressing Go, by
 * delivering a consent result, or by checking the error toasts, and they wait on the loaded items
 * via helpers from GoogleTestSupport.
 */
package com.obvevex.photos.google;

import static com.obvevex.photos.google.GoogleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import standin.drive.DriveServer;

/** Job 3 (connect Google Drive and load a folder) and job 10 (refreshed thumbnails) against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

    /**
     * JUnit creates a fresh root for each test and deletes it afterwards; it holds the files the
     * server serves.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();
    private DriveServer server;
    private ActivityController<MainAppActivity> main;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        File root = drive.getRoot();
        // Photos holds berlin.jpg, no_gps.jpg and Photos/2022/new_york.jpg, while paris.jpg sits
        // outside under Elsewhere. Loading "Photos" is therefore expected to give 3 items.
        copySample("berlin.jpg", new File(root, "Photos/berlin.jpg"));
        copySample("no_gps.jpg", new File(root, "Photos/no_gps.jpg"));
        copySample("new_york.jpg", new File(root, "Photos/2022/new_york.jpg"));
        copySample("paris.jpg", new File(root, "Elsewhere/paris.jpg"));
        server = new DriveServer(0, root, 3000);
        server.start();
        // The trailing slash is appended to the server's URL before it is published as the root
        // URL.
        System.setProperty("google.drive.rootUrl", server.url() + "/");
    }

    @After
    public void tearDown() {
        if (main != null) main.destroy();
        server.stop();
        System.clearProperty("google.drive.rootUrl");
    }

    /** Opens the provider screen, which the app shows while no provider is chosen, and signs in there. */
    private DataProviderSelectionDialogActivity signInOnProviderScreen(String folder) {
        // commit() writes synchronously, so the empty provider and the folder are stored before
        // the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_data_provider", "").putString("pref_folder_to_scan", folder).commit();
        main = Robolectric.buildActivity(MainAppActivity.class).setup();
        // No clear is needed first: with no provider stored, the provider screen is the first
        // activity the main one starts.
        Intent providerScreen = shadowOf(main.get()).getNextStartedActivity();
        DataProviderSelectionDialogActivity provider = Robolectric.buildActivity(DataProviderSelectionDialogActivity.class, providerScreen).setup().get();
        ((ViewGroup) provider.findViewById(R.id.googleSignInButton)).getChildAt(0).performClick();
        signIn(provider);
        return provider;
    }

    private MainAppActivity goOnGoogleDrive(String folder) throws Exception {
        View go = signInOnProviderScreen(folder).findViewById(R.id.googleDriveGoButton);
        // Go must be both visible and enabled before the click is of any use.
        waitFor("the Drive connection", () -> go.getVisibility() == View.VISIBLE && go.isEnabled());
        go.performClick();
        return main.get();
    }

    @Test
    public void goLoadsTheFolderWithPositions() throws Exception {
        goOnGoogleDrive("Photos");
        waitFor("the folder's photos", () -> loadedItems().size() == 3);

        assertPosition(52.52, 13.405, item("berlin.jpg"));
        assertPosition(40.7128, -74.006, item("new_york.jpg"));
        // The folder name keeps the subfolder path below the scanned root, not just the last
        // folder.
        assertEquals("Photos/2022", item("new_york.jpg").getFolderName());
        assertNull(item("no_gps.jpg").getPosition());
    }

    @Test
    public void grantedConsentGoesOnLoadingTheFolder() throws Exception {
        signInOnProviderScreen("Photos");
        // Sets the static provider cache, so the consent result is handled with Google Drive as
        // the current provider.
        DataProviderSelectionDialogActivity.currentProviderMemoryCache = "Google Drive";
        // The request code is private in MainAppActivity, so it is read by reflection;
        // getInt(null) works because the field is static.
        Field consent = MainAppActivity.class.getDeclaredField("RC_GOOGLE_REQUEST_AUTHORIZATION");
        consent.setAccessible(true);
        // RESULT_OK stands for consent granted; loading must then go on to the same 3 photos as
        // pressing Go.
        main.get().onActivityResult(consent.getInt(null), Activity.RESULT_OK, new Intent());
        waitFor("the folder's photos", () -> loadedItems().size() == 3);
    }

    @Test
    public void missingFolderIsReported() throws Exception {
        goOnGoogleDrive("Holidays");
        waitFor("the message", () -> ShadowToast.showedToast("Folder Holidays not found in your Google Drive"));
        assertTrue(loadedItems().isEmpty());
    }

    @Test
    public void signInWithoutAGoogleAccountIsReported() throws Exception {
        // With no account property set, sign-in is expected to end with the SIGN_IN_CANCELLED
        // status, shown as a toast.
        System.clearProperty(SignInHubActivity.ACCOUNT_PROPERTY);
        DataProviderSelectionDialogActivity provider = signInOnProviderScreen("Photos");
        waitFor("the message", () -> ShadowToast.showedToast(GoogleSignInStatusCodes.getStatusCodeString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        // After the failed sign-in, the label falls back to not_signed_in and Go stays hidden.
        assertEquals(provider.getString(R.string.not_signed_in), ((TextView) provider.findViewById(R.id.googleSignedInAsTextView)).getText().toString());
        assertEquals(View.GONE, provider.findViewById(R.id.googleDriveGoButton).getVisibility());
    }

    @Test
    public void expiredThumbnailGetsARefreshedLink() throws Exception {
        MainAppActivity main = goOnGoogleDrive("Photos");
        waitFor("the folder's photos", () -> loadedItems().size() == 3);

        // The helper returns a refreshed thumbnail link for berlin.jpg, and the test expects HTTP
        // 200 from it.
        String refreshed = refreshExpiredThumbnail(main, item("berlin.jpg"));
        assertEquals(200, status(refreshed));
    }
}
