package com.prirero.android.fragments;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        NavEventsUtils.runAction("prirero://openappsettings");

        assertTrue(SampleEvent.waitForFragment(activity, "app_settings") instanceof SettingsFragment);
    }
}
