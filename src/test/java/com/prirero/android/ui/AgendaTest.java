package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

        // Waits for the strip's first day before anything is compared with it.
        assertNotNull(waitForText(agenda, "Mon"));
        // Both days stand side by side in the strip, the second on screen too.
        View tuesday = waitForText(agenda, "Tue");
        // The null check comes first, so a missing "Tue" fails the assertion instead of throwing.
        assertTrue(tuesday != null && SampleEvent.top(tuesday) == SampleEvent.top(findText(agenda.getView(), "Mon")));
        // Both sessions belong to the selected first day.
        assertNotNull(waitForText(agenda, "Opening talk"));
        assertNotNull(waitForText(agenda, "Keynote"));
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, agenda.getView().getBackground().getOpacity());
    }
}
