/*
 * Opens the diagnostics screen from the sample event's login screen and checks what its switches
 * write. Three two-finger lift events are fed straight to the root view's touch interception, and
 * they bring up a password dialog. The password from the app's own string resource then opens the
 * screen. Its switches are checked against the default shared preferences and against
 * DirectoryService's statics. The directory URL in force before the override is captured first, so
 * the test can check that the override dialog's offered URL restores exactly that value.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The diagnostics screen: three two-finger taps on the login screen, its password, then its
 * switches, the directory service override among them.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsScreenTest extends StandInAppTest {

    private PrireRoActivity activity;

    @Test
    public void passwordOpensDiagnosticsAndItsSwitchesApply() throws Exception {
        // Started without activation, so the login fragment is what the activity shows.
        activity = SampleEvent.start();
        assertTrue(SampleEvent.waitForFragment(activity, "login") instanceof LoginFragment);
        // The first child of the content view is the app's root layout. Calling its
        // onInterceptTouchEvent hands it each event directly, without dispatch through the window.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            // The last time the second finger is lifted first.
            root.onInterceptTouchEvent(twoFingerLift(i == 2 ? 1 : 0));
        }
        // The password dialog is shown as a fragment with this tag once the third gesture is
        // counted.
        DialogFragment signIn = (DialogFragment) SampleEvent.waitForFragment(activity, "diagnostic_sign_in_dialog");
        AlertDialog dialog = (AlertDialog) signIn.getDialog();
        ((EditText) dialog.findViewById(R.id.diagnostic_password)).setText(activity.getString(R.string.diagnostic_password));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View screen = SampleEvent.waitForFragment(activity, "diagnostics").getView();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ((SwitchCompat) screen.findViewById(R.id.show_scan_button)).setChecked(true);
        assertTrue(prefs.getBoolean("showScanButton", false));
        // Captured before any switch is touched: this is the URL the override must end up at.
        String standIn = DirectoryService.getDirectoryServiceUrl();
        SwitchCompat dsOverride = screen.findViewById(R.id.activate_ds_override);
        // Switching the override off first clears the custom URL, so switching it on afterwards
        // starts from no override and shows the dialog.
        dsOverride.setChecked(false);
        assertNull(DirectoryService.customDsUrl);
        dsOverride.setChecked(true);
        DialogFragment dsDialog = (DialogFragment) SampleEvent.waitForFragment(activity, "diagnostic_ds_override_dialog");
        // The last URL used is offered again; OK takes it.
        ((AlertDialog) dsDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The URL is not read straight after the click; the test waits until
        // getDirectoryServiceUrl gives the captured value.
        assertTrue(SampleEvent.waitUntil(activity, () -> standIn.equals(DirectoryService.getDirectoryServiceUrl())));
        assertEquals(standIn, prefs.getString("ds_override_url", ""));
        assertTrue(prefs.getBoolean("ds_override", false));
    }

    /** One finger of two (that pointer index) lifted, as the diagnostics gesture counts it. */
    private static MotionEvent twoFingerLift(int liftedIndex) {
        // Two pointers with ids 0 and 1, at x 100 and 150, both at y 200.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The lifted pointer's index is packed above the action bits. For index 1 the action is
        // ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT); for index 0 it is plain
        // ACTION_POINTER_UP. The trailing arguments set meta and button state to 0, both
        // precisions to 1, and device, edge flags, source and flags to 0.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP
                | (liftedIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
