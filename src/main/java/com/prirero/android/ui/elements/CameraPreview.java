/*
 * Shows the live image of one device camera on a SurfaceView and wraps the android.hardware.Camera
 * calls the screen needs: opening by index, switching, flash and torch, preview sizing, photos and
 * single preview frames. The camera and the surface come up independently. startPreviewIfReady is
 * therefore reached both from open(), posted to the UI thread, and from the surface callbacks. It
 * starts the preview only once both exist and it is not already running. Methods that touch the
 * camera are synchronized on the view, so open, release and parameter changes do not interleave.
 * Camera errors are logged and passed to the registered listener.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.List;

/**
 * The live picture of a device camera (android.hardware.Camera) on a SurfaceView. open() takes
 * the camera chosen by index (it may run off the main thread); the preview starts once the
 * surface exists and follows the display rotation. Camera errors go to the registered listener.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    protected static final String TAG = CameraPreview.class.getSimpleName();

    public enum CameraType {
        BACK(Camera.CameraInfo.CAMERA_FACING_BACK, "back"),
        FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT, "front");

        /**
         * Holds the facing constant; selectCamera passes it on as the device camera index.
         */
        public final int index;
        public final String label;

        CameraType(int index, String label) {
            this.index = index;
            this.label = label;
        }

        /**
         * The type with this label (ignoring case); BACK for anything else.
         */
        public static CameraType fromString(String label) {
            // A null label matches nothing here, so null also gives BACK.
            for (CameraType type : values()) {
                if (type.label.equalsIgnoreCase(label)) {
                    return type;
                }
            }
            return BACK;
        }
    }

    public interface CameraPreviewListener {
        void onCameraError(int status, Camera camera);
    }

    private Camera camera;
    /**
     * Read at each open(); changed by setCameraIndex, selectCamera and switchCamera.
     */
    private int cameraIndex = CameraType.BACK.index;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady;
    /**
     * True only after startPreview succeeded and before stopPreview or takePicture.
     */
    private boolean previewing;
    /**
     * Kept so the choices can be applied again to every newly opened camera.
     */
    private String flashMode;
    private String torchMode;
    private CameraPreviewListener listener;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself lets the surface lifecycle start and stop the preview.
        getHolder().addCallback(this);
    }

    public void registerCameraPreviewListener(CameraPreviewListener listener) {
        this.listener = listener;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    /**
     * The device camera to use from the next open(); an index the device lacks falls back to 0.
     */
    public void setCameraIndex(int cameraIndex) {
        // An index at or above the camera count becomes 0; on a one-camera device, 1 becomes 0.
        this.cameraIndex = cameraIndex < Camera.getNumberOfCameras() ? cameraIndex : 0;
    }

    /**
     * Picks the camera with this label when the allowed list (if any) names it.
     */
    public void selectCamera(List<String> allowedCameras, String label) {
        // A null list allows every camera; a label missing from a non-null list leaves the current
        // index as it is.
        if (allowedCameras == null || allowedCameras.contains(label)) {
            setCameraIndex(CameraType.fromString(label).index);
        }
    }

    public synchronized void open() throws IOException {
        // Calling open again is a no-op; a changed index takes effect only after release().
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; it is
            // wrapped so callers handle one checked type.
            camera = Camera.open(cameraIndex);
        } catch (RuntimeException e) {
            throw new IOException("Unable to open camera " + cameraIndex, e);
        }
        if (camera == null) {
            throw new IOException("No camera " + cameraIndex);
        }
        // Reports the raw error code and the camera to whichever listener is registered when the
        // error arrives.
        camera.setErrorCallback((error, errorCamera) -> {
            PrireRoLog.e(TAG, "Camera error " + error);
            if (listener != null) {
                listener.onCameraError(error, errorCamera);
            }
        });
        // Flash and torch choices made before opening are applied to this camera.
        applyModes();
        // Posted rather than called directly because open() may run off the main thread; if the
        // surface does not exist yet, surfaceCreated starts the preview instead.
        post(this::startPreviewIfReady);
    }

    public synchronized void release() {
        if (camera != null) {
            // Stopping first resets previewing, so a later open can start the preview again.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                PrireRoLog.w(TAG, "Unable to stop the preview: " + e);
            }
        }
        // Reset even without a camera or after a failed stop, so the next start is attempted.
        previewing = false;
    }

    /**
     * Moves to the next device camera and restarts the preview there.
     */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // With fewer than two cameras there is nothing to switch to.
        if (count < 2) {
            return;
        }
        release();
        // Cycles through the device indexes, for example with 3 cameras 0, 1, 2, then 0 again.
        cameraIndex = (cameraIndex + 1) % count;
        try {
            open();
        } catch (IOException e) {
            // A failure is only logged, and the view is left with no open camera.
            PrireRoLog.e(TAG, "Unable to switch camera", e);
        }
    }

    public boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads the info for the current index, whether or not that camera is open.
        Camera.getCameraInfo(cameraIndex, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Degrees the camera picture must turn to stand upright on the current display.
     */
    public int getRotationAngle() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        int degrees = displayRotationDegrees();
        // Front cameras mirror the image, so the angle is reversed. Front, orientation 270,
        // display 90: (360 - 360 % 360) % 360 = 0. Back, orientation 90, display 0: (90 - 0 + 360)
        // % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int displayRotationDegrees() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the display counts as not rotated.
        int rotation = wm != null ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Picks the preview size closest in shape to the container, sets it on the camera and returns
     * the size the view must take to show it whole inside a width x height container (null
     * without a camera).
     */
    public synchronized Camera.Size getBestHolderSize(int width, int height) {
        if (camera == null) {
            return null;
        }
        Camera.Parameters parameters = camera.getParameters();
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Starts from the current preview size, which is kept when there is no supported list or
        // the container has no area.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && width > 0 && height > 0) {
            // In portrait the container's height over width becomes the target, so it is compared
            // with the sizes' width over height; a 1080x1920 portrait container gives 1920/1080,
            // about 1.78.
            double target = portrait ? (double) height / width : (double) width / height;
            double bestDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double diff = Math.abs((double) size.width / size.height - target);
                // The smallest ratio difference wins; on a tie the wider size wins, for example
                // 1920x1080 over 1280x720 when both fit 16:9 equally.
                if (diff < bestDiff || (diff == bestDiff && best != null && size.width > best.width)) {
                    best = size;
                    bestDiff = diff;
                }
            }
            // The chosen size is set on the camera here, as a side effect of asking for the view
            // size; a refused size is only logged.
            parameters.setPreviewSize(best.width, best.height);
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                PrireRoLog.w(TAG, "Preview size refused: " + e);
            }
        }
        if (best == null || width <= 0 || height <= 0) {
            return best;
        }
        // Fit the preview (turned upright) inside the container.
        int previewWidth = portrait ? best.height : best.width;
        int previewHeight = portrait ? best.width : best.height;
        float scale = Math.min((float) width / previewWidth, (float) height / previewHeight);
        // Size is an inner class of Camera, so it is built on the camera instance.
        return camera.new Size(Math.round(previewWidth * scale), Math.round(previewHeight * scale));
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
        // Stored first, then applied if a camera is open; otherwise it waits for the next open().
        applyModes();
    }

    /**
     * "on" keeps the flash light on as a torch.
     */
    public void setTorchMode(String torchMode) {
        this.torchMode = torchMode;
        applyModes();
    }

    private synchronized void applyModes() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supported = parameters.getSupportedFlashModes();
            String mode = null;
            // Torch takes priority over the flash mode: torch "on" with flash "auto" gives torch.
            if ("on".equalsIgnoreCase(torchMode)) {
                mode = Camera.Parameters.FLASH_MODE_TORCH;
            } else if (flashMode != null) {
                // Lower-cased to compare with the platform's lower-case mode constants.
                mode = flashMode.toLowerCase();
            } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                mode = Camera.Parameters.FLASH_MODE_OFF;
            }
            // A mode the camera does not list, or a camera with no flash modes, writes no
            // parameters.
            if (mode != null && supported != null && supported.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            PrireRoLog.w(TAG, "Flash mode refused: " + e);
        }
    }

    public synchronized void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                         Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, raw, postview, jpeg);
            // Taking a picture stops the preview, so the flag is cleared; startPreviewIfReady runs
            // again only from open() or the surface callbacks.
            previewing = false;
        }
    }

    /**
     * Hands the next preview frame to the callback.
     */
    public synchronized void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    private synchronized void startPreviewIfReady() {
        // Guards against starting twice and against starting before both the camera and the
        // surface exist.
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            // The angle is worked out again at every start, so a restart after rotation picks up
            // the new display rotation.
            camera.setDisplayOrientation(getRotationAngle());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            // previewing stays false, so a later surface event tries again.
            PrireRoLog.e(TAG, "Unable to start the preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreviewIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stopping and restarting lets a new surface size or rotation take effect.
        stopPreview();
        startPreviewIfReady();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera stays open; the preview resumes when a new surface is created.
        stopPreview();
    }
}
