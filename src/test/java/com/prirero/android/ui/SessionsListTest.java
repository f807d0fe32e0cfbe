package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

        View title = waitForText(sessions, "Opening talk");
        assertNotNull(title);
        // The row reads its start time, as a time, then the title right of it.
        View row = title;
        while (row.findViewById(R.id.start) == null) {
            row = (View) row.getParent();
        }
        TextView start = row.findViewById(R.id.start);
        int[] startAt = new int[2], titleAt = new int[2];
        start.getLocationInWindow(startAt);
        title.getLocationInWindow(titleAt);
        assertTrue(start.getText().toString().matches("\\d\\d:\\d\\d") && startAt[1] == titleAt[1]
                && startAt[0] + start.getWidth() <= titleAt[0]);
        // No platform group indicator is drawn over the times: the row has its own expander.
        while (!(row instanceof ExpandableListView)) {
            row = (View) row.getParent();
        }
        assertNull(ReflectionHelpers.getField(row, "mGroupIndicator"));
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, sessions.getView().getBackground().getOpacity());
    }
}
