package com.obvevex.photos.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;

import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.map.MapReadout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * The app's start under Robolectric (its host here), outside the default test run (README):
 * mvn test -Pstart [-Dphotos=FOLDER]. Plays the device's part (Device), launches the app through its
 * launcher intent, runs until the load and the background passes are done, then writes a PNG of the
 * window to target/ (where native graphics run) and prints what the map shows and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Device.install(new File(System.getProperty("photos", "stubs/sample-photos")));
        MainAppActivity activity = Device.launch();
        boolean done = Device.runUntilLoaded(120_000);
        ShadowLog.stream = null;

        View window = activity.getWindow().getDecorView();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window drawn to " + png.getAbsolutePath());
        }

        System.out.println("Loading " + (done ? "finished" : "still running after 120 s"));
        GoogleMap map = Device.map(activity, R.id.fragment);
        System.out.println("The map (camera " + map.getCameraPosition() + ") shows:");
        for (Marker marker : map.getMarkers())
            if (marker.isVisible())
                System.out.println("  " + describe(activity, marker));
        System.out.println("and " + map.getPolylines().size() + " lines, " + map.getTileOverlays().size() + " tile overlays.");
    }

    /** A marker with the photos it stands for (the map fragment's cluster renderers). */
    static String describe(MainAppActivity activity, Marker marker) throws Exception {
        Collection<MediaItem> items = MapReadout.items(activity, marker);
        if (items.isEmpty())
            return "marker at " + marker.getPosition() + (marker.getTag() != null ? " (" + marker.getTag() + ")" : "");
        return (items.size() > 1 ? "cluster of " + items.size() : "photo") + " at " + marker.getPosition() + ": "
                + items.stream().map(MediaItem::getTitle).sorted().collect(Collectors.joining(", "));
    }
}
