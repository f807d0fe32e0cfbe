/*
 * Runs the camera screen with the app lock off, on a device given a back camera, and plays the
 * device's part by hand. It finds the screen's CameraPreview and reads, by reflection, that
 * preview's private camera field and the Camera's private callback fields. It then calls the
 * shutter and JPEG callbacks itself with a JPEG it encodes. The order matters: the preview must
 * hold its camera before the shutter is pressed, and the press must have stored the JPEG callback
 * before that callback is called.
 */
package com.prirero.android.ui;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.AppLockOffTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Taking a photo on the sample event's camera screen, on a device with a back camera. The device's
 * camera delivers its picture through the callbacks that the screen gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPhotoTest extends AppLockOffTest {

    private PrireRoActivity activity;

    @Before
    public void startActivatedWithACamera() throws Exception {
        // The back camera is given before startActivated, so the activity starts on a device that
        // already has it; a fresh activity is made before each test.
        SampleEvent.giveBackCamera();
        activity = SampleEvent.startActivated();
    }

    @Test
    public void photoIsTakenAndShown() throws Exception {
        Fragment camera = SampleEvent.openNav(activity, "nav_camera_nav");
        assertNotNull(camera);
        // The preview comes once the camera permission is confirmed.
        assertTrue(SampleEvent.idleUntil(() -> camera.getView() != null
                && Screens.find(camera.getView(), com.prirero.android.ui.elements.CameraPreview.class) != null));
        Object preview = Screens.find(camera.getView(), com.prirero.android.ui.elements.CameraPreview.class);
        assertTrue(SampleEvent.idleUntil(() -> field(preview, "camera") != null));
        camera.getView().findViewById(R.id.shutter_button).performClick();
        Camera device = (Camera) field(preview, "camera");
        // The shutter press leads the screen to hand its callbacks to the camera, so the test
        // waits until the JPEG callback is stored before it reads and calls it.
        assertTrue(SampleEvent.idleUntil(() -> field(device, "mJpegCallback") != null));

        // The camera hands over its JPEG as a device's does.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640 x 480 bitmap, compressed as JPEG at quality 90, gives the bytes that the
        // picture callback receives.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.ShutterCallback) field(device, "mShutterCallback")).onShutter();
        ((Camera.PictureCallback) field(device, "mJpegCallback")).onPictureTaken(jpeg.toByteArray(), device);

        ImageView photo = camera.getView().findViewById(R.id.tmp_photo);
        assertTrue(SampleEvent.idleUntil(() -> photo.getDrawable() != null));
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile_photo.jpg").length() > 0);
    }

    /**
     * Reads a field by name, searching the owner's runtime class and then each superclass, because
     * getDeclaredField sees only the fields that one class declares; the first class declaring the
     * name wins. A missing field or a failed access fails the test with an AssertionError.
     */
    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
