/*
 * Turns on the showScanButton preference before the app starts, waits for the login screen and its
 * scan icon, and taps the icon. It then passes an activation link straight to
 * ActivateScanFragment.runScanEvents, so no camera is needed, accepts the event's policy dialog
 * and waits for the home screen. The Config annotation has Robolectric instrument ScanNavFragment
 * as well.
 */
package com.prirero.android.fragments;

import android.preference.PreferenceManager;
import android.view.View;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Activation by scanning the event's QR code from the login screen's scan button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.prirero.android.fragments.ScanNavFragment")
public class QrActivationTest extends StandInAppTest {

    private PrireRoActivity activity;

    @Test
    public void scannedActivationLinkOpensTheEvent() throws Exception {
        // commit() writes synchronously, so the preference is stored before SampleEvent.start()
        // builds the login screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showScanButton", true).commit();
        activity = SampleEvent.start();
        assertTrue(SampleEvent.waitForFragment(activity, "login") instanceof LoginFragment);
        View scanIcon = activity.findViewById(R.id.scan_icon);
        // The icon may only become visible after the login screen settles, so its visibility is
        // polled.
        assertTrue(SampleEvent.waitUntil(activity, () -> scanIcon.getVisibility() == View.VISIBLE));

        scanIcon.performClick();
        ActivateScanFragment scan = (ActivateScanFragment) SampleEvent.waitForFragment(activity, "scan_qrcode");
        // What the camera's decoder hands on for a decoded code.
        scan.runScanEvents("prirero://act?demo2026");
        // The event's policies are accepted, every box ticked.
        View policies = SampleEvent.waitForFragment(activity, "event_policy_dialog").getView();
        // EventListTest.checkAll ticks every box in the dialog's view before OK is tapped.
        EventListTest.checkAll(policies);
        policies.findViewById(R.id.ok_button).performClick();

        // waitForHome returns whether home appeared in time, so a timeout fails here.
        assertTrue(SampleEvent.waitForHome(activity));
    }
}
