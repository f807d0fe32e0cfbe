package com.prirero.android.fragments;

import android.view.View;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side menu of an activated event, from the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void toolbarButtonOpensTheSideMenu() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();

        // The home item is the toolbar's navigation button.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(SampleEvent.waitForFragment(activity, "spotman") instanceof SpotManNavFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof SpotManNavFragment);
        // The drawer slides in as frames are drawn; Robolectric draws none, so the test moves it on.
        assertTrue(SampleEvent.waitUntil(activity, () -> {
            activity.getDrawerLayout().computeScroll();
            return activity.isNavDrawerOpen();
        }));
        // Its rows are drawn one under the other, in the menu's width.
        View menu = activity.findViewById(R.id.menu_container);
        // Waits for the last row before laying out, so the measurement covers every row.
        assertTrue(SampleEvent.waitUntil(activity, () -> SampleEvent.findText(menu, "Enum") != null));
        // The width comes from the layout params, so the container must have a fixed width for
        // EXACTLY. The 1920 px height gives the rows room.
        int width = menu.getLayoutParams().width;
        menu.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, width, 1920);
        View home = SampleEvent.findText(menu, "Home");
        // A non-zero width shows Home was laid out, and Enum must sit below it.
        assertTrue(home.getWidth() > 0 && SampleEvent.top(SampleEvent.findText(menu, "Enum")) > SampleEvent.top(home));
    }
}
