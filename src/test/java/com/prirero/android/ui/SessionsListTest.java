package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;

import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The sessions list: sessions paged by day. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void sessionsListShowsTheSessions() throws Exception {
        Fragment sessions = open("nav_sessionslist_nav");

        assertNotNull(waitForText(sessions, "Opening talk"));
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, sessions.getView().getBackground().getOpacity());
    }
}
