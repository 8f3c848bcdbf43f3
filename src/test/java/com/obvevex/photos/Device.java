package com.obvevex.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obvevex.photos.dialogs.procs_dialog.BackgroundProcSupervisorHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.device.MediaStoreStandIn;

/**
 * Plays the device's part for the start and the tests under Robolectric: the photos of a folder are the
 * media library (its files copied into the device's camera folder, its subfolders into the device's
 * storage, and served by the MediaStore stand-in), the
 * app's permissions are granted as at the prompt, the device has a position, and the app is launched
 * through the manifest's launcher intent.
 */
public final class Device {
    public static MediaStoreStandIn media;

    private Device() {
    }

    /** Installs the device: media of the folder and its subfolders, granted permissions, a position (Berlin); returns the camera folder. */
    public static File install(File photoFolder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        File storage = Environment.getExternalStorageDirectory();
        File camera = new File(storage, "DCIM/Camera");
        camera.mkdirs();
        copy(photoFolder, camera, storage);
        startProcess();
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        media.scan(storage);
        setPosition(52.5163, 13.3777);
        return camera;
    }

    /** Copies the folder's files into files, and each subfolder with its tree into a folder of that name in folders. */
    private static void copy(File folder, File files, File folders) throws Exception {
        File[] list = folder.listFiles();
        if (list != null)
            for (File file : list)
                if (file.isFile())
                    Files.copy(file.toPath(), new File(files, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                else {
                    File subfolder = new File(folders, file.getName());
                    subfolder.mkdirs();
                    copy(file, subfolder, subfolder);
                }
    }

    /** What a device's process start does: the process gets its name, and androidx.startup's provider initialises WorkManager. */
    public static void startProcess() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        }
    }

    public static void setPosition(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Launches the app's launcher activity from the manifest's launcher intent, as the home screen does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> launcher = (Class<T>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Runs the main looper until the condition holds (or the time is up); returns whether it holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper until the load and the background passes (metadata, places) have finished,
     * including the passes the load queued in WorkManager that have not started yet.
     */
    public static boolean runUntilLoaded(long timeoutMs) throws InterruptedException {
        runUntil(() -> false, 300);
        return runUntil(() -> BackgroundProcSupervisorHelper.areMediaLoadersDone()
                && BackgroundProcSupervisorHelper.areDone(RuntimeEnvironment.getApplication()) && !passesQueued(), timeoutMs);
    }

    /** Whether WorkManager holds passes that are queued or running. */
    private static boolean passesQueued() {
        try {
            return !WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfos(WorkQuery.fromStates(
                    WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get().isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's part of Google sign-in: runs the sign-in screen the caller opened and hands its result back. */
    public static void signInWithGoogle(Activity caller) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(caller).getNextStartedActivityForResult();
            if (request == null)
                throw new IllegalStateException("no sign-in screen was opened");
        } while (!SignInHubActivity.class.getName().equals(request.intent.getComponent().getClassName()));
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        shadowOf(caller).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** The map of a SupportMapFragment found by id in the activity's fragments (the stand-in calls back). */
    public static GoogleMap map(FragmentActivity activity, int mapFragmentId) throws InterruptedException {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Fragment found = fragment.getChildFragmentManager().findFragmentById(mapFragmentId);
            if (found instanceof SupportMapFragment)
                ((SupportMapFragment) found).getMapAsync(map::set);
        }
        runUntil(() -> map.get() != null, 2000);
        return map.get();
    }

}
