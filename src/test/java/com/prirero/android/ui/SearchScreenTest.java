package com.prirero.android.ui;

import android.graphics.PixelFormat;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The search screen: nothing found before a query, the matching speakers after one, nothing found
 * again after a query that matches none. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void searchSaysNothingFoundUntilASpeakerMatches() throws Exception {
        Fragment search = open("nav_search_nav");
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, search.getView().getBackground().getOpacity());
        View nothingFound = search.getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, nothingFound.getVisibility());

        searchView(search).setQuery("Sam", true);

        assertNotNull(waitForText(search, "Sam Speaker"));
        assertNull(findText(search.getView(), "Dana Demo"));
        assertEquals(View.GONE, nothingFound.getVisibility());

        searchView(search).setQuery("Nobody", true);

        assertTrue(waitForNoText(search, "Sam Speaker"));
        assertEquals(View.VISIBLE, nothingFound.getVisibility());
    }
}
