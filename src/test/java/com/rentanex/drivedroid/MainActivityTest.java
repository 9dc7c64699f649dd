/*
 * Starts MainActivity under Robolectric and checks that its ad container is present and visible
 * while the billing store reports that it is unavailable. After the test the process
 * LocalBroadcastManager is dropped, so this activity's stores do not follow later tests'
 * broadcasts.
 */
package com.rentanex.drivedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void freshBroadcasts() throws Exception {
        MainScreenTest.freshBroadcasts();
    }

    @Test
    public void startsWithItsAdContainer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that startup posted to the main looper before the views are inspected.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View adContainer = activity.findViewById(R.id.ad_container);
        assertNotNull(adContainer);
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        // no billing service here, so the app stays unpaid and no ad view is ever added
        assertEquals(false, activity.billingStore.isAvailable());
    }
}
