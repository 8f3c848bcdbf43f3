/*
 * Sets up a device whose media is a temporary folder of 510 distinct JPEGs and one small clip
 * file, launches MainAppActivity through Device, and checks what the load puts into
 * DataHolderSingleton's main list, which toasts appear and what the purchase bottom sheet shows.
 * The static purchase flags in InAppPurchaseHelper are set before the app starts, and the tests
 * show that the load's size depends on them. Because those flags are static, setUp and tearDown
 * reset purchasedStatePro, and the pack test resets its pack flag in a finally block. The last
 * test serves the same folder from a local PhotoPrismServer instead of device storage.
 */
package com.obvevex.photos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.in_app_purchase.LimitHelper;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.photoprism.PhotoPrismServer;

/**
 * Job 46 from the app's start on a device with more photos than the trial limit (510 photos and a
 * video): the billing stand-in answers unpaid, so the load stops at the limit with its message and
 * skips the video; paid (set here by the test, as billing would restore it), the limit is
 * LimitHelper's. The purchase sheet shows either state.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLimitsTest {
    /**
     * JUnit gives each test a fresh, empty root and deletes it afterwards, so the 511 files are
     * written again for every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by start() or by the pack test's own launch; purchaseSheet() reads it, so it must be
     * assigned before the sheet is opened.
     */
    private MainAppActivity activity;

    @Before
    public void setUp() throws Exception {
        // These caches and the main list are static and outlive a test, so a previous test's
        // preferences or items would otherwise leak in.
        UserPreferencesHandler.CACHE.clear();
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
        // Reset before every test because a previous paid test leaves this static flag set until
        // its tearDown runs.
        InAppPurchaseHelper.purchasedStatePro = false;
        // The JPEG is read once and then copied per index, with only its tail changed.
        byte[] photo = Files.readAllBytes(new File("stubs/sample-photos/berlin.jpg").toPath());
        // each a different file (a few bytes after the JPEG's end), as a server would tell them apart by content
        for (int i = 0; i < 510; i++) {
            // The copy is four bytes longer, and the extra bytes follow the JPEG data.
            byte[] unique = Arrays.copyOf(photo, photo.length + 4);
            // Writes i big-endian into those four trailing bytes, so i = 7 appends 00 00 00 07 and
            // no two files share their content.
            ByteBuffer.wrap(unique, photo.length, 4).putInt(i);
            // The three-digit padding yields names from photo_000.jpg to photo_509.jpg.
            Files.write(folder.getRoot().toPath().resolve(String.format("photo_%03d.jpg", i)), unique);
        }
        // Eight bytes beginning like an MP4 box header with type "ftyp" under an .mp4 name; this
        // is the one item beyond the 510 photos.
        Files.write(folder.getRoot().toPath().resolve("clip.mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    @After
    public void tearDown() {
        // Leaves the static flag unpaid for whatever test runs next in the same JVM.
        InAppPurchaseHelper.purchasedStatePro = false;
    }

    private void start() throws Exception {
        // Installs the temporary folder as the device's photos, so this must run after setUp has
        // filled it.
        Device.install(folder.getRoot());
        activity = Device.launch();
        // Waits 120 s instead of the 60 s used elsewhere, because 511 files take longer to load.
        assertTrue(Device.runUntilLoaded(120_000));
    }

    @Test
    public void unpaidTheLoadStopsAtTheTrialLimitWithItsMessageAndSkipsVideos() throws Exception {
        start();
        // Ten of the 510 photos are left out: 510 - 10 = 500.
        assertEquals(500, DataHolderSingleton.mediaDataArrayList.size());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.trial_version_item_limit_s, 500)));
        // No item with media type 0 is loaded.
        assertEquals(0, videos());

        View sheet = purchaseSheet();
        assertEquals("Items: 500 of 500 (current limit)", text(sheet, R.id.usedLimitTextView));
        Button pro = sheet.findViewById(R.id.professionalPriceButton);
        // Waits up to 5 s for the price text to become "?" so that the click below comes after the
        // sheet has updated its button.
        assertTrue(Device.runUntil(() -> "?".equals(pro.getText().toString()), 5000));
        // a purchase does not complete: billing answers unpaid
        pro.performClick();
        ShadowLooper.idleMainLooper();
        // The exact toast text, code included, is what this unpaid run shows.
        assertTrue(ShadowToast.showedToast("Purchase failed: 3"));
        assertFalse(InAppPurchaseHelper.purchasedStatePro);
    }

    @Test
    public void paidTheLimitIsLimitHelpersAndVideosLoad() throws Exception {
        // Only a test sets paid, as a restored purchase would.
        InAppPurchaseHelper.purchasedStatePro = true;
        start();
        // A limit of -1 with only the pro flag set, and the next line shows nothing is cut off.
        assertEquals(-1, LimitHelper.getCurrentLimit());
        // 510 photos plus the clip: 510 + 1 = 511.
        assertEquals(511, DataHolderSingleton.mediaDataArrayList.size());
        assertEquals(1, videos());
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.trial_version_item_limit_s, 500)));

        View sheet = purchaseSheet();
        // With limit -1 the text has no "of N (current limit)" suffix, unlike the unpaid "Items:
        // 500 of 500 (current limit)".
        assertEquals("Items: 511", text(sheet, R.id.usedLimitTextView));
        assertEquals("Max possible upper limit: Unlimited", text(sheet, R.id.upperLimitTextView));
        assertEquals("Active", text(sheet, R.id.professionalPriceButton));
        assertFalse(sheet.findViewById(R.id.professionalPriceButton).isEnabled());
    }

    @Test
    public void paidWithAPackACloudSourceLoadsUpToLimitHelpersLimit() throws Exception {
        // Both flags are set before launch so the load sees the pack.
        InAppPurchaseHelper.purchasedStatePro = true;
        InAppPurchaseHelper.purchasedStateProPack1 = true;
        // Port 0, with the URL read back through getUrl(); the credentials match those typed into
        // the dialog below.
        PhotoPrismServer server = new PhotoPrismServer(0, folder.getRoot(), "admin", "secret");
        server.start();
        // The finally block stops the server and clears the pack flag even when an assertion
        // fails.
        try {
            Device.install(new File("stubs/sample-photos"));
            // Clears the stored provider choice before launch.
            UserPreferencesHandler.writeValue(RuntimeEnvironment.getApplication(), "pref_data_provider", "");
            activity = Device.launch();
            // the provider screen opens; connect to the server and load it
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Builds the activity that the main screen asked to start, from that same intent.
            Activity providers = Robolectric.buildActivity(DataProviderSelectionDialogActivity.class, next).setup().get();
            providers.findViewById(R.id.photoPrismConnectButton).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.urlEditView)).setText(server.getUrl());
            ((EditText) dialog.findViewById(R.id.userEditView)).setText("admin");
            ((EditText) dialog.findViewById(R.id.passwordEditView)).setText("secret");
            // Confirms the dialog filled in by the three lines above.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TextView state = providers.findViewById(R.id.photoPrismConnectedToTextView);
            // Waits up to 30 s for the status line to begin with the connected text.
            assertTrue(Device.runUntil(() -> state.getText().toString().startsWith(providers.getString(R.string.connected_to_photoPrism)), 30_000));
            providers.findViewById(R.id.photoPrismGoButton).performClick();
            assertTrue(Device.runUntil(() -> DataHolderSingleton.dataLoaded, 60_000));
            // dataLoaded turning true alone is not treated as done; the test also waits for the
            // loading to settle.
            assertTrue(Device.runUntilLoaded(60_000));

            // With the pack the limit is 30000, so all 511 served items fit under it.
            assertEquals(30000, LimitHelper.getCurrentLimit());
            assertEquals(511, DataHolderSingleton.mediaDataArrayList.size());
            View sheet = purchaseSheet();
            assertEquals("Items: 511 of 30000 (current limit)", text(sheet, R.id.usedLimitTextView));
            assertEquals("Active", text(sheet, R.id.professionalLimitPack1PriceButton));
            // Buying pack 1 leaves the pack 2 button enabled.
            assertTrue(sheet.findViewById(R.id.professionalLimitPack2PriceButton).isEnabled());
        } finally {
            InAppPurchaseHelper.purchasedStateProPack1 = false;
            server.stop();
        }
    }

    /**
     * Counts the items with media type 0.
     */
    private int videos() {
        int videos = 0;
        // Iterates over a copy so a change to the shared list during the count cannot break the
        // loop.
        for (MediaItem item : new ArrayList<>(DataHolderSingleton.mediaDataArrayList))
            if (item.getMediaType() == 0)
                videos++;
        return videos;
    }

    /** The map's purchase button opens the sheet. */
    private View purchaseSheet() {
        activity.findViewById(R.id.purchase_button).performClick();
        // Runs the pending fragment transaction so the sheet exists before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PurchaseBSFragment");
        assertNotNull(sheet);
        return sheet.getView();
    }

    private static String text(View view, int id) {
        // The cast also works for the price buttons, because Button extends TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
