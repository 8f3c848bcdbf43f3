package com.obvevex.photos;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's layout (drawer) inflates from the resource apk that aapt builds, with its views. */
@RunWith(RobolectricTestRunner.class)
public class DrawerLayoutTest {
    @Test
    public void drawerInflatesWithItsViews() {
        Activity activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.drawer));
        assertNotNull(activity.findViewById(R.id.mainLayout));
    }
}
