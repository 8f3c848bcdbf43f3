package com.obvevex.photos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.location_history.LocationHistoryCacheHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The screens a test opens, closed again after it (their maps and lists leave the event bus), and
 * the start of a new process: the tests of a class share one JVM, where the app's in-memory state
 * (the photo list, the location history, FileProvider's roots of the previous test's data folder)
 * would otherwise carry over from test to test.
 */
public final class Screens {
    private final List<ActivityController<?>> open = new ArrayList<>();

    /** Forgets what the app keeps in memory for its process, as after a new start. */
    public static void newProcess() throws Exception {
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
        clear(LocationHistoryCacheHelper.class, "lastLocationHistoryDataLists");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the screen with the intent (created, started, resumed and shown). */
    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller;
    }

    /** Launches the app as the home screen does (Device.launch()), keeping its controller. */
    public ActivityController<MainAppActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        return open(MainAppActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Closes the open screens, the last opened first. */
    public void closeAll() {
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = open.get(i);
            for (Runnable step : new Runnable[]{screen::pause, screen::stop, screen::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    // already in that state (the test paused or finished it)
                }
            }
        }
        open.clear();
    }
}
