package com.prirero.android.ui;

import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The event's home: its blocks, placed from the home nav doc once the sample event is activated. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBlocksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void homeShowsTheEventBlocks() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        // The home fragment appears under the tag "home" only after activation.
        Fragment home = SampleEvent.waitForFragment(activity, "home");

        // The type is checked before the texts, so a wrong home screen fails here.
        assertTrue(home instanceof BlocksNavFragment);
        assertNotNull(waitForText(home, "Welcome to the Demo Event"));
        assertNotNull(waitForText(home, "Who is on stage"));
    }
}
