/*
 * Shows a live camera preview and scans each previewed frame for barcodes, passing the first
 * decoded value to a registered listener. Once the preview surface has a size, the fragment asks
 * for camera permission if needed, opens the camera, fits its parameters and the frame layout to
 * the display rotation, then starts the preview. Scanning runs as a chain: a one-shot preview
 * callback hands one frame to a background task, and that task re-arms the callback when it
 * finishes. This holds only while previewStarted stays true, and releaseCamera clears that flag
 * when the surface goes away.
 */
package com.prirero.android.fragments.scanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.reporting.ReportingUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class ScannerCameraFragment extends Fragment {

  private static final PrireRoApplication app = PrireRoApplication.getInstance();
  /**
   * True only after the preview and scanning have started without throwing; it stops
   * surfaceChanged from reopening the camera and tells the scan task whether to re-arm the preview
   * callback.
   */
  private boolean previewStarted;
  private ScannerListener listener;
  /**
   * Set while a frame is being decoded, so a frame that arrives during that time is skipped rather
   * than processed alongside it.
   */
  boolean currentlyScanning;
  private SurfaceView cameraSurface;
  private Camera camera;
  private BarcodeDetector barcodeDetector;
  private Camera.Parameters cameraParameters;
  private Display display;
  private View contentView;
  /**
   * Chosen in setCameraParameters and read by the scan task to tell the NV21 converter the frame
   * dimensions.
   */
  private Camera.Size previewSize;
  private int cameraId = 0;
  private FrameLayout cameraFrame;
  private HandlerThread backgroundThread;
  private Handler backgroundHandler;
  /**
   * Filled by openCamera and read by getRotationAngle for the sensor orientation and facing.
   */
  private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    barcodeDetector = new BarcodeDetector.Builder(app).build();
    display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  private void requestCameraPermission() {
    if (getActivity() == null) {
      Timber.w("Cannot request permissions without Activity");
    } else {
      // On grant this starts the preview directly, because surfaceChanged has already run and
      // returned without starting it.
      new RxPermissions(getActivity()).request(Manifest.permission.CAMERA).subscribe(granted -> {
        if (!granted) {
          Toast.makeText(app, TrHelper.getInstance()
                                      .find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
        } else {
          startCameraPreview();
        }
      }, Timber::e);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

    contentView = inflater.inflate(R.layout.fragment_scanner_camera, container, false);

    cameraFrame = contentView.findViewById(R.id.cameraSurfaceFrame);
    cameraSurface = contentView.findViewById(R.id.cameraSurfaceView);

    cameraSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {}

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged can fire repeatedly, so this guard keeps a running preview from being
        // opened and configured a second time.
        if (holder.getSurface() == null || previewStarted) {
          // no surface yet, or preview already running
          return;
        }

        // Runtime permission is only checked on Marshmallow and later; older versions go straight
        // to the preview.
        if (DeviceHelper.isMarshmallow() && !AppHelper.INSTANCE.hasPermissions(Manifest.permission.CAMERA)) {
          requestCameraPermission();
        } else {
          startCameraPreview();
        }
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here also resets previewStarted, so the next surfaceChanged opens the camera
        // again.
        releaseCamera();
      }
    });

    return contentView;
  }

  /**
   * The steps run in order because parameters need an open camera and scanning needs a running
   * preview. previewStarted is set last, so any exception along the way leaves it false.
   */
  private void startCameraPreview() {
    openCamera(cameraId);
    setCameraParameters();
    try {
      camera.setPreviewDisplay(cameraSurface.getHolder());
      camera.startPreview();
      startScanning();
      previewStarted = true;
    } catch (Exception e) {
      previewStarted = false;
      Timber.e("Unable to start camera preview: " + e.getMessage());
    }
  }

  private void openCamera(int cameraId) {
    // The camera is opened when none is held, when the preview is not running, or when a different
    // camera id is requested; otherwise the current instance and its parameters are kept.
    if (camera == null || !previewStarted || this.cameraId != cameraId) {
      this.cameraId = cameraId;
      try {
        camera = Camera.open(cameraId);
        Camera.getCameraInfo(cameraId, cameraInfo);
        cameraParameters = camera.getParameters();
      } catch (RuntimeException e) {
        Timber.e("Error while creating camera: " + e.getMessage());
      }
    }
  }

  private void setCameraParameters() {
    if (camera != null && cameraParameters != null) {
      int rotationAngle = getRotationAngle();
      Timber.e("rotation angle: " + rotationAngle);
      camera.setDisplayOrientation(rotationAngle);
      cameraParameters.setRotation(rotationAngle);
      cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
      cameraParameters.setPreviewFrameRate(30);
      cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

      Point size = new Point();
      display.getSize(size);

      // Rotations of 90 and 270 count as portrait, and the display ratio is then taken as height
      // over width to match the camera's landscape sizes. For example, a 1080x1920 portrait
      // display gives 1920/1080 ≈ 1.778, which equals a 1920x1080 preview size.
      boolean portrait = !(rotationAngle == 0 || rotationAngle == 180);
      float displayCompensatedAspectRatio = portrait
              ? (float) size.y / (float) size.x
              : (float) size.x / (float) size.y;

      previewSize = getOptimalPreviewSize(displayCompensatedAspectRatio);

      cameraParameters.setPreviewSize(previewSize.width, previewSize.height);

      double previewAspectRatio = (double) previewSize.width / (double) previewSize.height;
      ViewGroup.LayoutParams cameraFrameParams = cameraSurface.getLayoutParams();

      // The preview view is stretched along the display's short side, and its long side is scaled
      // by the preview ratio. For example, a 1080-pixel-wide portrait view with a 1920x1080
      // preview gets a height of 1080 * 1.778 = 1920.
      if (portrait) {
        cameraFrameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cameraFrameParams.height = (int) ((double) contentView.getWidth() * previewAspectRatio);
      } else {
        cameraFrameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cameraFrameParams.width = (int) ((double) contentView.getHeight() * previewAspectRatio);
      }
      cameraFrame.setLayoutParams(cameraFrameParams);
      // A rejected parameter set is reported and swallowed, so the preview still starts with the
      // camera's previous parameters.
      try {
        camera.setParameters(cameraParameters);
      } catch (RuntimeException e) {
        ReportingUtils.logHandledException(e, "ScannerCameraFragment CameraParameters issue");
      }
    }
  }

  /**
   * Returns the first size whose width/height ratio equals the target exactly. Otherwise it
   * returns the size with the smallest absolute ratio difference, and the earlier size wins a tie.
   * The exact match relies on float equality, so ratios that differ only by rounding fall through
   * to the nearest-ratio search.
   */
  private Camera.Size getOptimalPreviewSize(float displayCompensatedAspectRatio) {
    List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
    if (sizes == null) {
      throw new RuntimeException("According to docs at least one size must be provided");
    }

    float aspectDelta = Float.MAX_VALUE;
    Camera.Size option = null;

    for (Camera.Size size : sizes) {
      if ((float) size.width / (float) size.height == displayCompensatedAspectRatio) {
        option = size;
        break;
      } else if (Math.abs(displayCompensatedAspectRatio - (float) size.width / (float) size.height) < aspectDelta) {
        aspectDelta = Math.abs(displayCompensatedAspectRatio - (float) size.width / (float) size.height);
        option = size;
      }
    }

    return option;
  }

  private void releaseCamera() {
    if (camera != null) {
      camera.release();
      camera = null;
      previewStarted = false;
    }
    stopBackgroundThread();
  }

  /**
   * The callback is one-shot, so only one frame is delivered here; the scan task re-arms it after
   * each frame.
   */
  private void startScanning() {
    startBackgroundThread();
    camera.setOneShotPreviewCallback(previewCallback);
  }

  private void startBackgroundThread() {
    backgroundThread = new HandlerThread("Scanner Background Thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());
  }

  /**
   * The check is on the handler, which is non-null exactly when a thread was started and not yet
   * stopped.
   */
  private void stopBackgroundThread() {
    if (backgroundHandler != null) {
      backgroundThread.quit();
      backgroundThread = null;
      backgroundHandler = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() != null) {
      // Tablets keep whatever orientation they are in, and phones are forced to portrait; onPause
      // restores an unspecified orientation and clears the keep-screen-on flag.
      getActivity().setRequestedOrientation(app.isTablet()
              ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
              : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (getActivity() != null) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Maps the display rotation to degrees and combines it with the sensor orientation. For a back
   * camera with orientation 90 at ROTATION_0: (90 - 0 + 360) % 360 = 90. For a front camera with
   * orientation 270 at ROTATION_0: (270 + 0) % 360 = 270, then the mirror step gives (360 - 270) %
   * 360 = 90. Any rotation value not listed leaves degrees at 0.
   */
  private int getRotationAngle() {
    int degrees = 0;
    switch (display.getRotation()) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    int result;
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (cameraInfo.orientation + degrees) % 360;
      result = (360 - result) % 360;  // compensate the mirror
    } else {  // back-facing
      result = (cameraInfo.orientation - degrees + 360) % 360;
    }
    return result;
  }

  /**
   * Preview frames arrive as raw NV21 bytes. They are compressed to JPEG at quality 50 and decoded
   * back to a Bitmap, because the detector frame here is built from a bitmap.
   */
  private Bitmap previewImageToBitmap(byte[] imageData, int width, int height) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    YuvImage yuvImage = new YuvImage(imageData, ImageFormat.NV21, width, height, null);
    yuvImage.compressToJpeg(new Rect(0, 0, width, height), 50, os);
    byte[] jpegByteArray = os.toByteArray();
    try {
      os.close();
    } catch (IOException e) {
      Timber.e(e);
    }
    return BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);
  }

  private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
      new SimpleTask() {
        @Override
        protected void doInBackground() throws Exception {
          if (!currentlyScanning) {
            currentlyScanning = true;
            Bitmap bitmap = previewImageToBitmap(data, previewSize.width, previewSize.height);

            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<Barcode> barcodeArray = barcodeDetector.detect(frame);

            if (barcodeArray.size() > 0) {
              // Only the first barcode in the result array is reported, and only when the listener
              // exists and agrees to accept a scan.
              String scannedCode = barcodeArray.valueAt(0).rawValue;
              if (listener != null && listener.shouldScan()) {
                listener.onCodeScanned(scannedCode);
              }
            }

            // The bitmap is recycled after detection because each frame produces a new one.
            bitmap.recycle();
            currentlyScanning = false;
          }
        }

        @Override
        protected void onSuccess() {
          super.onSuccess();
          // Re-arming only while previewStarted is true ends the chain once releaseCamera has run.
          // The error hook does the same, so one failed frame does not stop scanning.
          if (previewStarted) {
            camera.setOneShotPreviewCallback(previewCallback);
          }
        }

        @Override
        protected void onError(Throwable throwable) {
          super.onError(throwable);
          if (previewStarted) {
            camera.setOneShotPreviewCallback(previewCallback);
          }
        }
      }.execute();
    }
  };

  public void setListener(ScannerListener scannerListener) {
    this.listener = scannerListener;
  }

  /**
   * shouldScan is asked before each report, so the host can pause delivery without stopping the
   * camera.
   */
  public interface ScannerListener {
    void onCodeScanned(String data);
    boolean shouldScan();
  }
}
