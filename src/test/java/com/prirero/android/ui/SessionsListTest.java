package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.ui.inflaters.rowinfo.Session2RowInfo;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.After;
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

    @After
    public void closeApp() {
        SampleEvent.closeApp();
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

    @Test
    public void aRowReusedAfterASessionWithoutStartShowsTheNextStart() throws Exception {
        // The same nav opens at most once a second: the list opened by the other test doesn't count.
        new OpenNavFunction().setLastNavDoc(null);
        View list = waitForText(open("nav_sessionslist_nav"), "Opening talk");
        while (!(list instanceof ExpandableListView)) {
            list = (View) list.getParent();
        }
        ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
        Session2RowInfo session = (Session2RowInfo) adapter.getGroup(0);
        String at = session.start;
        session.start = null;
        View row = adapter.getGroupView(0, false, null, (ExpandableListView) list);
        session.start = at;
        TextView start = adapter.getGroupView(0, false, row, (ExpandableListView) list).findViewById(R.id.start);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(at, start.getText().toString());
    }
}
