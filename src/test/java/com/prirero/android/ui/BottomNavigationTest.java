package com.prirero.android.ui;

import android.support.v4.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The bottom navigation of the sample event: its tabs and the badge loaded from a tab's data
 * source. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void bottomNavigationShowsItsTabsWithABadge() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        // The bar is a fragment of its own under the tag "bottom_navigation".
        Fragment bar = SampleEvent.waitForFragment(activity, "bottom_navigation");

        assertNotNull(bar);
        AHBottomNavigation tabs = bar.getView().findViewById(R.id.bottom_navigation);
        // Tabs are added after the nav doc loads. This idles at most 100 times and stops as soon
        // as three are present.
        for (int i = 0; i < 100 && tabs.getItemsCount() < 3; i++) {
            idle();
        }
        assertEquals(3, tabs.getItemsCount());
        // Index 2 is the third tab. Its badge text "3" comes from that tab's data source.
        assertEquals("3", tabs.getNotification(2));
    }
}
