package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.prirero.android.PrireRoActivity;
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
 * An enum nav (static menu rows) opens the nav of the tapped row. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class EnumMenuTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void enumMenuOpensTheTappedScreen() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        // Opened from an activated start, because the activity is needed below to wait for the
        // next fragment.
        Fragment menu = openNav(activity, "nav_enum_nav");

        View agenda = waitForText(menu, "Agenda");
        assertNotNull(waitForText(menu, "Programme"));
        // The rows are stacked, each drawn in the menu's width.
        View speakers = waitForText(menu, "Speakers");
        // A width over zero means the row was laid out. A lower top means "Speakers" stands below
        // "Agenda".
        assertTrue(speakers.getWidth() > 0 && SampleEvent.top(speakers) > SampleEvent.top(agenda));
        clickableParent(agenda).performClick();

        // The tapped row opens the agenda nav, found under its own tag.
        assertNotNull(SampleEvent.waitForFragment(activity, "nav_agenda_nav"));
    }
}
