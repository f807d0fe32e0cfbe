/*
 * Starts the app on the sample event with the server running, waits for the bottom_navigation
 * fragment and for its AHBottomNavigation to hold three tabs, and checks the badge that the third
 * tab's data source gives. It then hands the fragment's private view a two-item list directly, as
 * the data source would deliver it, with one icon URL that the node does not serve, and checks
 * that the bar is rebuilt with two tabs. startServer starts the server once per class, before any
 * test runs.
 */
package com.prirero.android.ui;

import android.support.v4.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.ui.views.BottomNavigationFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The bottom navigation of the sample event: its tabs and the badge loaded from a tab's data
 * source. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void bottomNavigationShowsItsTabsWithABadge() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        Fragment bar = SampleEvent.waitForFragment(activity, "bottom_navigation");

        assertNotNull(bar);
        AHBottomNavigation tabs = bar.getView().findViewById(R.id.bottom_navigation);
        // Tabs load asynchronously: the loop runs up to 100 idle rounds and stops as soon as three
        // tabs are there, and the assertion below then reports the count actually reached.
        for (int i = 0; i < 100 && tabs.getItemsCount() < 3; i++) {
            idle();
        }
        assertEquals(3, tabs.getItemsCount());
        // Index 2 is the third tab; its badge is the string 3.
        assertEquals("3", tabs.getNotification(2));

        // The items again, as the bar's data source gives them, the second with an icon the node
        // lacks: the tabs still show.
        Field field = NavFragment.class.getDeclaredField("view");
        // NavFragment's view field is private and is reached by reflection, so renaming that field
        // makes getDeclaredField throw NoSuchFieldException.
        field.setAccessible(true);
        // A path under the event's node that serves no file, so loading this icon fails.
        String missingIcon = PrireRoApplication.getInstance().getActiveEvent().getNodeUrl()
                + "/dbnode-ev-demoevent/no-such-icon.png";
        List<BottomNavigationNavFragment.BottomNavItem> items = new ArrayList<>();
        items.add(item("tab_home", "Home", null));
        items.add(item("tab_agenda", "Agenda", missingIcon));
        // Set by the callback that onNavItemsLoaded runs once the items are displayed; idleUntil
        // keeps idling until then.
        AtomicBoolean displayed = new AtomicBoolean();
        ((BottomNavigationFragmentView) field.get(bar)).onNavItemsLoaded(items, () -> displayed.set(true));
        assertTrue(SampleEvent.idleUntil(displayed::get));
        // Two tabs, not five: the loaded items replace the three tabs rather than being added to
        // them.
        assertEquals(2, tabs.getItemsCount());
    }

    /**
     * Builds an item through the app's object mapper from a plain map, as JSON from the data
     * source would be converted; img may be null, as it is for Home.
     */
    private static BottomNavigationNavFragment.BottomNavItem item(String id, String title, String img) {
        return ObjectMapperFactory.getObjectMapper().convertValue(
                SampleEvent.map("_id", id, "title", title, "img", img), BottomNavigationNavFragment.BottomNavItem.class);
    }
}
