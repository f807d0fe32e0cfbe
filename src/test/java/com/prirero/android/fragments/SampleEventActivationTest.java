/*
 * startActivated takes the app through activation of the sample event. The test waits for the home
 * fragment and checks its nav document id. It then checks that the application's active event is
 * demoevent with its initial load done. Last, it checks that the nav_spotman document can be read
 * from the event's device database with navtype enum_nav.
 */
package com.prirero.android.fragments;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the app's start: the sample code typed on the login screen, the sync screen activating and
 * replicating the event, then the event's home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleEventActivationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void sampleCodeReachesHomeWithTheEventReplicated() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();

        NavFragment<?, ?> home = (NavFragment<?, ?>) SampleEvent.waitForFragment(activity, "home");
        // "nav_home1" is the id of the nav document behind the shown home fragment.
        assertEquals("nav_home1", home.getNavDoc().getId());
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        assertEquals("demoevent", event.getEventId());
        assertTrue(event.isInitialLoadCompleted());
        // Read from the device database, not from the node, so finding the document shows it was
        // replicated to the device.
        Map<?, ?> spotman = event.getOrOpenDeviceDatabase().get(Map.class, "nav_spotman");
        assertEquals("enum_nav", spotman.get("navtype"));
    }
}
