/*
 * Opens a list nav whose source has no rows, idles until its no-data title becomes visible, then
 * checks that title's text.
 */
package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * A list nav whose data source has no rows shows its "nocontent" placeholder. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void listWithoutRowsShowsItsPlaceholder() throws Exception {
        Fragment list = open("nav_list_empty_nav");

        TextView placeholder = list.getView().findViewById(R.id.no_data_title);
        // Allows at most 100 idle passes, so a placeholder that never shows fails the next
        // assertion instead of hanging the test.
        for (int i = 0; i < 100 && placeholder.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals("No sponsors yet", placeholder.getText().toString());
    }
}
