/*
 * Shows a camera preview beside a web view, decodes barcodes from preview frames and fires Scan
 * nav events for each newly seen code. Each frame arrives through a one-shot preview callback, is
 * decoded on a background task (with Google Vision when its detector is operational, otherwise
 * with ZBar) and, after the task succeeds, reschedulePreviewHandler re-arms the callback while the
 * fragment is resumed. The camera is added in onStart once permission is known and released in
 * onStop, while onResume and onPause attach and detach the web view's URL listener and JS.
 * prirero: links coming from the web view either recolour the crosshairs or run as
 * PrireRoFunctions against this fragment.
 */
package com.prirero.android.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.ScanFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import timber.log.Timber;

public class ScanNavFragment extends NavFragment<WebViewNavDoc, ScanFragmentView> {
    protected static final String TAG = ScanNavFragment.class.getSimpleName();
    /**
     * Message code that tells reschedulePreviewHandler to request the next preview frame.
     */
    public static final int RUN_PREVIEW = 1;
    protected ScanFragmentView scanFragmentView;
    protected boolean hasCamera = false;

    protected ImageScanner imageScanner;

    /**
     * Starts empty, so the first decoded code always fires; repeating the same code, ignoring
     * case, is ignored until a different one is seen.
     */
    protected String lastCodeScanned = "";

    /**
     * Set in onResume and cleared in onPause; gates whether the preview callback is re-armed.
     */
    protected boolean isFragmentActive = false;

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 9897;

    protected boolean isCameraPermissionGranted;

    /**
     * When true, onResume neither attaches the URL listener nor loads the web view's JS.
     */
    protected boolean isActivationScanFragment;

    static {
        // Runs once when the class is initialised, before any instance is built.
        System.loadLibrary("iconv");
    }

    protected PrireRoWebView.WebViewPageListener webViewPageListener = new PrireRoWebView.WebViewPageListener() {
        @Override
        public boolean checkUrlAllowed(String url) {
            // Pages of the screen's own hosts load here, others only when the nav doc allows
            // redirects, else http(s) ones open outside the app; only prirero: links get special
            // handling in handlePrireRoUrl.
            boolean allowed = PrireRoWebView.isOwnHost(url, MustacheHelper.execute(getNavDoc().getUrl(), new RenderValues())) || getNavDoc().getWebviewRedirectAllowed();
            // A refused http(s) URL is handed to an outside app instead of loading in the web
            // view.
            if (!allowed && url.startsWith("http")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return allowed;
        }

        @Override
        public void onPrireRoUrl(String url) {
            handlePrireRoUrl(url);

        }

    };

    protected final QrCodeReaderCallback qrCodeReaderCallback = new QrCodeReaderCallback();
    private final BarcodeDetector barcodeDetector =
            new BarcodeDetector.Builder(mApp)
                    .build();

    protected final Handler reschedulePreviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Drops messages after onPause or before the view exists, which ends the frame loop
            // until the fragment resumes.
            if (scanFragmentView == null || !isFragmentActive) {
                return;
            }

            switch (msg.what) {
                case RUN_PREVIEW:
                    // A one-shot callback delivers one frame; the loop is frame, scan task,
                    // onSuccess message, then this re-arm.
                    scanFragmentView.setOneShotPreviewCallback(qrCodeReaderCallback);
            }
        }
    };

    private class QrCodeReaderCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // Decoding runs off the camera callback in a background task.
            new SimpleTask() {

                @Override
                protected void doInBackground() throws Exception {
                    if (barcodeDetector.isOperational()) {
                        scanWithGoogleVision(data, camera);
                    } else {
                        scanWithZbar(data, camera);
                    }
                }

                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    // The next frame is requested only from onSuccess, after this frame's decoding
                    // has finished.
                    reschedulePreviewHandler.sendEmptyMessage(RUN_PREVIEW);
                }
            }.execute();
        }

        private void scanWithGoogleVision(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();

            // The preview size gives the frame's width and height, which the raw byte array
            // doesn't carry.
            Camera.Size size = parameters.getPreviewSize();
            // The NV21 frame goes through JPEG to a Bitmap because the Vision Frame here is built
            // from a bitmap.
            Bitmap bitmap = previewImageToBitmap(data, size.width, size.height);

            if (bitmap != null) {
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();

                SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);

                if (barcodes.size() > 0) {
                    // Only the first detected barcode is used.
                    String scannedCode = barcodes.valueAt(0).rawValue;
                    runScanEventsOnNewCode(scannedCode);
                }

            }
        }

        private void scanWithZbar(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();

            Camera.Size size = parameters.getPreviewSize();
            // NV21 data begins with a full-size luminance plane, so ZBar can read it as a Y800
            // grayscale image of the same size.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            // A nonzero result means at least one symbol was found.
            int result = imageScanner.scanImage(barcode);
            if (result != 0) {
                final SymbolSet syms = imageScanner.getResults();
                if (syms.size() > 0) {
                    String scannedCode = syms.iterator().next().getData();
                    runScanEventsOnNewCode(scannedCode);
                }
            }
        }

        private void runScanEventsOnNewCode(String scannedCode) {
            if (!lastCodeScanned.equalsIgnoreCase(scannedCode)) {
                scanFragmentView.setWebViewActive();
                // Updated on the background thread before posting, so a following frame with the
                // same code is already filtered out.
                lastCodeScanned = scannedCode;
                // Scan events run on the UI thread.
                getActivity().runOnUiThread(() -> runScanEvents(lastCodeScanned));
            }
        }

        private Bitmap previewImageToBitmap(byte[] data, int width, int height) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            YuvImage previewImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            // Compresses the whole frame at quality 50, e.g. a 640x480 preview becomes the
            // rectangle (0, 0, 640, 480).
            previewImage.compressToJpeg(new Rect(0, 0, width, height), 50, out);
            byte[] imageBytes = out.toByteArray();
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are set up once the activity exists; the preview stays hidden and a dialog is
        // shown when there is no camera.
        scanFragmentView.setupViews();

        if (hasCamera) {
            scanFragmentView.showCameraPreview(true);
            // The ZBar scanner exists only when a camera does; density 3 in both directions sets
            // ZBar's scan step on each axis.
            imageScanner = new ImageScanner();
            imageScanner.setConfig(0, Config.X_DENSITY, 3);
            imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        } else {
            scanFragmentView.showCameraPreview(false);
            scanFragmentView.displayNoCameraDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Camera availability is checked once, at creation.
        hasCamera = DeviceHelper.hasCamera(PrireRoApplication.getInstance().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateFragmentView(inflater, container, R.layout.fragment_scan_nav);

        scanFragmentView = new ScanFragmentView(this, getNavDoc(), view);
        return view;
    }

    @Override
    protected void onReloadTriggered() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onStart() {
        super.onStart();
        // Nothing to attach before onCreateView has built the view.
        if (scanFragmentView == null) {
            return;
        }

        if (hasCamera) {
            // Runtime permission applies only from Marshmallow on; on older devices the camera is
            // added directly.
            if (DeviceHelper.isMarshmallow() && !AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA)) {
                requestCameraPermission();
            } else {
                isCameraPermissionGranted = true;
                scanFragmentView.addCamera();
                // The crosshair follows the current orientation.
                scanFragmentView.showOrHideCrosshair(getResources().getConfiguration().orientation);
            }
        }
    }

    private void requestCameraPermission() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    // Remembered so configuration changes re-add the camera only when access was
                    // given.
                    isCameraPermissionGranted = granted;

                    if (granted) {
                        scanFragmentView.addCamera();
                    } else {
                        Toast.makeText(mApp, mTrHelper.find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
                    }
                }, Timber::e);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only refreshes the camera when the camera permission is known to be granted.
        if (!hasCamera || !isCameraPermissionGranted) {
            return;
        }

        // refresh existing camera each configuration change
        scanFragmentView.addCamera();
        scanFragmentView.showOrHideCrosshair(newConfig.orientation);
    }

    @Override
    public void onResume() {
        super.onResume();

        isFragmentActive = true;
        if (scanFragmentView != null && !isActivationScanFragment) {
            scanFragmentView.setOnUrlRequestedListener(webViewPageListener);
            if (scanFragmentView.getWebView() != null) {
                scanFragmentView.getWebView().onResume();
            }
            scanFragmentView.loadJs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                // An empty result array, as from a cancelled request, counts as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), mTrHelper.find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
                } else {
                    scanFragmentView.addCamera();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared before the null check so the frame loop stops even without a view.
        isFragmentActive = false;
        if (scanFragmentView == null) {
            return;
        }

        // JS and the URL listener are detached while paused and restored in onResume.
        scanFragmentView.releaseJs();
        scanFragmentView.setOnUrlRequestedListener(null);
        if (scanFragmentView.getWebView() != null) {
            scanFragmentView.getWebView().onPause();
        }
    }

    @Override
    public void onStop() {
        // The camera is released only when the device has one, matching onStart.
        if (hasCamera) {
            scanFragmentView.releaseCamera();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (scanFragmentView != null) {
            scanFragmentView.setWebViewInactive();
        }
    }

    public WebView getWebView() {
        // Null until onCreateView has built the view.
        return scanFragmentView != null ? scanFragmentView.getWebView() : null;
    }

    protected void handlePrireRoUrl(String url) {
        if (url == null) {
            return;
        }

        try {
            String scheme = Uri.parse(url).getScheme();
            // Only prirero: links are handled; any other scheme is ignored.
            if ("prirero".equals(scheme)) {
                PrireRoUri uri = PrireRoUri.parse(url);
                PrireRoFunction function = uri.getFunction();
                // The setcrosshaircolor link is handled locally; every other prirero function is
                // run against this fragment.
                if ("setcrosshaircolor".equals(uri.getAuthority())) {
                    colorizeCameraCrosshairs(function.getParameters());
                } else {
                    function.execute(this);
                }
            }
        } catch (Exception e) {
            // Any parse or execution error is logged with the URL and not rethrown.
            PrireRoLog.e(TAG, "Unable to execute target url: " + url, e);
        }
    }

    private void colorizeCameraCrosshairs(Map<String, Object> urlParams) {

        // The color must be a string; the "for" value is passed on as-is.
        String color = (String) urlParams.get("color");
        Object duration = urlParams.get("for");
        scanFragmentView.colorizeCameraCrosshairs(color, duration);
    }

    protected void runScanEvents(String scanResult) {
        // Trims the code before exposing it to events as the "result" value, e.g. " ABC \n"
        // becomes "ABC".
        String result = scanResult.trim();

        RenderValues rv = new RenderValues();
        rv.put("result", result);

        executeEvents(NavEvent.NavEventType.Scan, rv);
    }

    public Handler getReschedulePreviewHandler() {
        return reschedulePreviewHandler;
    }
}
