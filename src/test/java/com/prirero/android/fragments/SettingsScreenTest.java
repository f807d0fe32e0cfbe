/*
 * Activates the sample event, runs the openappsettings action through NavEventsUtils.runAction,
 * and waits for the app_settings fragment. It then checks that the fragment is a SettingsFragment
 * whose background is fully opaque.
 */
package com.prirero.android.fragments;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app settings of an activated event, opened by their function.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void settingsFunctionOpensTheSettings() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();

        // Runs the action directly, with no menu row tapped, so only the action's handling is
        // tested.
        NavEventsUtils.runAction("prirero://openappsettings");

        Fragment settings = SampleEvent.waitForFragment(activity, "app_settings");
        // The fragment is looked up by tag, so its type is checked separately to rule out another
        // fragment under that tag.
        assertTrue(settings instanceof SettingsFragment);
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, settings.getView().getBackground().getOpacity());
    }
}
