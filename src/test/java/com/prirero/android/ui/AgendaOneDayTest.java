package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * An agenda of a single day: no day strip, the day's sessions. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaOneDayTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void singleDayAgendaHidesTheDayStripAndShowsItsSessions() throws Exception {
        Fragment agenda = open("nav_agenda_one_day_nav");

        // Waiting for a session first means the agenda has loaded its day before the strip's
        // visibility is read.
        assertNotNull(waitForText(agenda, "Hands-on workshop"));
        // GONE rather than INVISIBLE, so the strip takes no space.
        assertEquals(View.GONE, agenda.getView().findViewById(R.id.flCalendar).getVisibility());
    }
}
