package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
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
 * The agenda's filters: its filter menu opens the filters sheet, and a picked track reloads the
 * day with only that track's sessions. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaFiltersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void aPickedTrackNarrowsTheDay() throws Exception {
        Fragment agenda = open("nav_agenda_filters_nav");
        PrireRoActivity activity = (PrireRoActivity) agenda.getActivity();
        assertNotNull(waitForText(agenda, "Opening talk"));
        assertNotNull(waitForText(agenda, "Hands-on lab"));

        activity.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0);
        // The sheet is added asynchronously, so the test polls for its tag before it looks the
        // fragment up.
        assertTrue(SampleEvent.waitUntil(activity,
                () -> agenda.getFragmentManager().findFragmentByTag("agenda_filter_dialog") != null));
        Fragment sheet = agenda.getFragmentManager().findFragmentByTag("agenda_filter_dialog");
        View workshop = waitForText(sheet, "Workshop");
        assertNotNull(workshop);
        // The tap goes to the view that clickableParent returns for the label, not to the label
        // itself.
        clickableParent(workshop).performClick();

        assertTrue(waitForNoText(agenda, "Opening talk"));
        assertNotNull(waitForText(agenda, "Hands-on lab"));
    }
}
