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
 * The agenda: its day strip and the session rows of the selected day. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void agendaShowsTheDaysAndTheSessionsOfADay() throws Exception {
        Fragment agenda = open("nav_agenda_nav");

        assertNotNull(waitForText(agenda, "Mon"));
        assertNotNull(waitForText(agenda, "Opening talk"));
        assertNotNull(waitForText(agenda, "Keynote"));
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, agenda.getView().getBackground().getOpacity());
    }
}
