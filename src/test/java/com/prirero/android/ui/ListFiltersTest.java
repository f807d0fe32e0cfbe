/*
 * Opens the list nav, fires the toolbar's filter item and waits for the filter fragment, which is
 * tagged with the list's tag plus "-filter". It checks that fragment's layout, picks the Filter
 * Labs row and applies the choice with the done item. The list is then found again by its own tag
 * and polled until Dana Demo is gone and Flo Filter remains.
 */
package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;

import com.prirero.android.PrireRoActivity;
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
 * The filters of a list: its filter menu opens the choices built from the rows, a picked company
 * narrows the list once done. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFiltersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void aPickedCompanyNarrowsTheList() throws Exception {
        Fragment list = open("nav_list_nav");
        PrireRoActivity activity = (PrireRoActivity) list.getActivity();
        assertNotNull(waitForText(list, "Dana Demo"));
        assertNotNull(waitForText(list, "Flo Filter"));

        Menu menu = activity.getMainToolbar().getMenu();
        // performIdentifierAction returns true only when the item exists and is shown, so a
        // toolbar without the filter item fails here.
        assertTrue(menu.performIdentifierAction(R.id.menu_filtering_trigger, 0));
        Fragment filters = SampleEvent.waitForFragment(activity, "nav_list_nav-filter");
        assertNotNull(filters);

        View choice = waitForText(filters, "Filter Labs");
        assertNotNull(choice);
        // Over the list, it hides it; a group's name and its Clear stand on one line, apart.
        ExpandableListView choices = filters.getView().findViewById(R.id.filters_list);
        assertEquals(PixelFormat.OPAQUE, ((View) choices.getParent()).getBackground().getOpacity());
        View company = findText(filters.getView(), "Company");
        View clear = findText(filters.getView(), "Clear");
        int[] companyAt = new int[2], clearAt = new int[2];
        company.getLocationInWindow(companyAt);
        clear.getLocationInWindow(clearAt);
        // Both labels share the same vertical position, and the name ends at or before Clear
        // starts: a name at x 16 that is 120 wide needs Clear at x 136 or more.
        assertTrue(companyAt[1] == clearAt[1] && companyAt[0] + company.getWidth() <= clearAt[0]);
        // performItemClick needs the row's list position and id, both taken from the row view
        // itself.
        int position = choices.getPositionForView(choice);
        choices.performItemClick(choice, position, choices.getItemIdAtPosition(position));
        assertTrue(activity.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_done, 0));

        // The list is looked up again by its tag rather than reused from the start of the test.
        Fragment narrowed = SampleEvent.waitForFragment(activity, "nav_list_nav");
        assertNotNull(waitForText(narrowed, "Flo Filter"));
        assertTrue(waitForNoText(narrowed, "Dana Demo"));
    }
}
