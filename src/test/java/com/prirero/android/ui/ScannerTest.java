package com.prirero.android.ui;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.scanner.ScanResult;
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.fragments.scanner.ScannerCameraFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.AppLockOffTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Scanning codes one after the other on the sample event's scanner screen. The device's barcode
 * decoder reports the code it read from a camera frame through the listener that the screen gives
 * the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends AppLockOffTest {

    private PrireRoActivity activity;

    @Before
    public void startActivated() throws Exception {
        activity = SampleEvent.startActivated();
    }

    @Test
    public void scannedCodeShowsItsResult() throws Exception {
        ScannerCameraFragment.ScannerListener listener = openScanner();
        DialogFragment sheet = scan(listener, "PAX-p0002");
        assertEquals("https://example.org/pax/PAX-p0002", urlOf(sheet));

        // The user closes the result; the scanner scans the next code.
        sheet.dismiss();
        assertTrue(SampleEvent.idleUntil(listener::shouldScan));
        assertEquals("https://example.org/pax/PAX-p0001", urlOf(scan(listener, "PAX-p0001")));
    }

    @Test
    public void closedResultDoesNotShowAgainWhenTheAppComesBack() throws Exception {
        ScannerCameraFragment.ScannerListener listener = openScanner();
        scan(listener, "PAX-p0002");

        // An open result shows again when the app comes back.
        pauseAndResume();
        DialogFragment sheet = (DialogFragment) SampleEvent.waitForFragment(activity, "ScannerDialogBottomSheet");
        assertEquals("https://example.org/pax/PAX-p0002", urlOf(sheet));

        // A result the user closed stays closed, and the scanner scans on.
        sheet.dismiss();
        assertTrue(SampleEvent.idleUntil(listener::shouldScan));
        pauseAndResume();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ScannerDialogBottomSheet"));
        assertTrue(listener.shouldScan());
    }

    @Test
    public void resultSwipedAwayLetsTheNextResultShowAfterTheAppComesBack() throws Exception {
        ScannerCameraFragment.ScannerListener listener = openScanner();
        ScannerBottomSheet sheet = (ScannerBottomSheet) scan(listener, "PAX-p0002");
        assertTrue(SampleEvent.idleUntil(() -> sheet.getBottomSheetBehavior() != null));
        sheet.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        assertTrue(SampleEvent.idleUntil(listener::shouldScan));
        pauseAndResume();
        assertEquals("https://example.org/pax/PAX-p0001", urlOf(scan(listener, "PAX-p0001")));
    }

    /** The scanner screen, swiped to its scanning page; the listener its camera reports codes to. */
    private ScannerCameraFragment.ScannerListener openScanner() throws Exception {
        Fragment scanner = SampleEvent.openNav(activity, "nav_scanner_nav");
        assertNotNull(scanner);
        // The user swipes from the own QR code to the scanning page.
        Screens.find(scanner.getView(), ViewPager.class).setCurrentItem(1);
        AtomicReference<ScannerCameraFragment> camera = new AtomicReference<>();
        assertTrue(SampleEvent.idleUntil(() -> {
            for (Fragment child : scanner.getChildFragmentManager().getFragments()) {
                if (child instanceof ScannerCameraFragment) {
                    camera.set((ScannerCameraFragment) child);
                }
            }
            return camera.get() != null;
        }));
        Field field = ScannerCameraFragment.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (ScannerCameraFragment.ScannerListener) field.get(camera.get());
    }

    /** The app goes to the background and comes back. */
    private void pauseAndResume() throws Exception {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        SampleEvent.idleFor(300);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        SampleEvent.idleFor(300);
    }

    /** The decoder reports what it read, from its background thread; the result sheet that shows. */
    private DialogFragment scan(ScannerCameraFragment.ScannerListener listener, String code) throws Exception {
        Thread decoder = new Thread(() -> {
            if (listener.shouldScan()) {
                listener.onCodeScanned(code);
            }
        });
        decoder.start();
        decoder.join();
        Fragment sheet = SampleEvent.waitForFragment(activity, "ScannerDialogBottomSheet");
        assertNotNull(sheet);
        return (DialogFragment) sheet;
    }

    private static Object urlOf(Fragment sheet) {
        return ((ScanResult) sheet.getArguments().getSerializable(ScannerBottomSheet.EXTRA_SCAN_RESULT)).getNav().get("url");
    }
}
