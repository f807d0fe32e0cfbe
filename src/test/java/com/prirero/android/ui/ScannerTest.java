package com.prirero.android.ui;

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

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Scanning a code on the sample event's scanner screen. The device's barcode decoder reports the
 * code it read from a camera frame through the listener that the screen gives the camera.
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
        ScannerCameraFragment.ScannerListener listener = (ScannerCameraFragment.ScannerListener) field.get(camera.get());
        // The decoder reports what it read, from its background thread.
        Thread decoder = new Thread(() -> {
            if (listener.shouldScan()) {
                listener.onCodeScanned("PAX-p0002");
            }
        });
        decoder.start();
        decoder.join();
        Fragment sheet = SampleEvent.waitForFragment(activity, "ScannerDialogBottomSheet");
        assertNotNull(sheet);
        ScanResult result = (ScanResult) sheet.getArguments().getSerializable(ScannerBottomSheet.EXTRA_SCAN_RESULT);
        assertEquals("https://example.org/pax/PAX-p0002", result.getNav().get("url"));
    }
}
