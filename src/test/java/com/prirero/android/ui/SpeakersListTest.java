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

        assertNotNull(waitForText(list, "Dana Demo"));
        assertNotNull(waitForText(list, "Sam Speaker"));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.fast_scroller).getVisibility());

        searchView(list).setQuery("Sam", true);
        assertTrue(waitForNoText(list, "Dana Demo"));
        assertNotNull(findText(list.getView(), "Sam Speaker"));
    }
}
