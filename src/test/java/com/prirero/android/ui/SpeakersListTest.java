package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.View;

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
import static org.junit.Assert.assertTrue;

/**
 * A list nav with a sticky index (fast scroller) and search through its search template. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void speakersListIsIndexedAndSearchable() throws Exception {
        Fragment list = open("nav_list_nav");

        View name = waitForText(list, "Dana Demo");
        // The row draws the name above the company, on the screen's own opaque background.
        assertTrue(SampleEvent.top(name) < SampleEvent.top(findText(list.getView(), "Example Org")));
        assertEquals(PixelFormat.OPAQUE, list.getView().getBackground().getOpacity());
        assertNotNull(waitForText(list, "Sam Speaker"));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.fast_scroller).getVisibility());

        searchView(list).setQuery("Sam", true);
        assertTrue(waitForNoText(list, "Dana Demo"));
        assertNotNull(findText(list.getView(), "Sam Speaker"));
    }
}
