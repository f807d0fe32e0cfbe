/*
 * Shows a scanner screen: a camera preview with a crosshair and, for most scan fragments, a
 * transparent pooled web page on top. setupViews attaches the page once; addCamera opens the back
 * camera through OpenCamera, which builds the preview and then asks the fragment's handler to run
 * a preview. The fragment then hands frames to its decoder through setOneShotPreviewCallback.
 * loadJs and releaseJs run the page's appear and disappear scripts, and colorizeCameraCrosshairs
 * lets the page tint the crosshair, with a timed reset.
 */
package com.prirero.android.ui.views;

import android.arch.lifecycle.Lifecycle;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.ActivateScanFragment;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.CameraPreview;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

/**
 * The web-driven scanner: a pooled web view over the back camera's preview, with a crosshair the
 * page can colour for a while. Each frame the fragment asks for is handed to its decoder through
 * setOneShotPreviewCallback.
 */
@SuppressWarnings("deprecation")
public class ScanFragmentView extends NavFragmentView<WebViewNavDoc, ScanNavFragment> {

    /**
     * One pool shared by every instance, so a page for the same URL may come back already loaded
     * and attached elsewhere.
     */
    protected static final WebViewPool mWebViewPool = WebViewPool.getInstance();
    protected static final String BACK_CAMERA = "back";

    protected ScanViewHolder scanViewHolder;
    /**
     * Kept as a single instance so colorizeCameraCrosshairs can cancel a pending reset with
     * removeCallbacks.
     */
    private final Runnable resetCrosshairColor = () -> {
        if (scanViewHolder.crosshair != null) {
            scanViewHolder.crosshair.clearColorFilter();
        }
    };

    protected class ScanViewHolder extends NavFragmentViewHolder {
        public CameraPreview cameraPreview;
        protected PrireRoWebView webView;
        protected final RelativeLayout cameraContainer;
        protected final FrameLayout webviewContainer;
        protected final ImageView crosshair;

        public ScanViewHolder(View view) {
            super(view);
            cameraContainer = view.findViewById(R.id.camera_container);
            webviewContainer = view.findViewById(R.id.scan_webview_container);
            crosshair = view.findViewById(R.id.scan_crosshair);
        }
    }

    public ScanFragmentView(ScanNavFragment fragment, WebViewNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        scanViewHolder = new ScanViewHolder(view);
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return scanViewHolder;
    }

    @Override
    public void setupViews() {
        // The login screen's activation scanner has no event, so no page: the camera alone.
        if (scanViewHolder.webView == null && !(getFragment() instanceof ActivateScanFragment)) {
            setupWebView();
        }
        setupToolBar();
        themeViews();
    }

    protected void setupWebView() {
        final RenderValues rv = new RenderValues();
        // The URL is rendered through MustacheHelper with a new RenderValues, which is reused for
        // the headers below.
        final String url = MustacheHelper.execute(getNavDoc().getUrl(), rv);

        final Map<String, Object> headerObjs = getNavDoc().getRequestHeaders();
        Map<String, String> headers = null;
        if (headerObjs != null) {
            headers = new HashMap<>(headerObjs.size());
            for (Map.Entry<String, Object> entry : headerObjs.entrySet()) {
                // Keys and values are both rendered, and values go through String.valueOf, so a
                // null value becomes the text "null".
                headers.put(MustacheHelper.execute(entry.getKey(), rv),
                        MustacheHelper.execute(String.valueOf(entry.getValue()), rv));
            }
        }

        final PrireRoWebView webview = mWebViewPool.getWebView(getFragment().getActivity(), url, headers,
                getNavDoc().shouldCache(), R.id.nav_scan_webview_container);
        // Transparent, so the camera preview shows through the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A pooled view can still sit in an earlier parent, and Android rejects addView for a
        // child that already has a parent.
        if (webview.getParent() instanceof ViewGroup) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        scanViewHolder.webView = webview;
        scanViewHolder.webviewContainer.addView(webview);
    }

    public void showCameraPreview(boolean show) {
        // Hiding the preview also hides the crosshair when it exists.
        scanViewHolder.cameraContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (scanViewHolder.crosshair != null) {
            scanViewHolder.crosshair.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void displayNoCameraDialog() {
        if (getFragment().getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getFragment().getActivity())
                .setMessage(translate("camera_nav.no_camera"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The crosshair shows in portrait only; in landscape the page has the whole screen.
     */
    public void showOrHideCrosshair(int orientation) {
        if (scanViewHolder.crosshair != null) {
            scanViewHolder.crosshair.setVisibility(
                    orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Tints the crosshair with the colour for the given number of seconds (for good when none).
     */
    public void colorizeCameraCrosshairs(String color, Object duration) {
        if (scanViewHolder.crosshair == null) {
            return;
        }
        // A pending reset is cancelled before any new tint, so an earlier timer cannot clear this
        // colour.
        Integer parsed = getThemeHelper().parseColor(color);
        scanViewHolder.crosshair.removeCallbacks(resetCrosshairColor);
        // A colour that cannot be parsed clears the tint for good instead.
        if (parsed == null) {
            scanViewHolder.crosshair.clearColorFilter();
            return;
        }
        scanViewHolder.crosshair.setColorFilter(parsed, PorterDuff.Mode.SRC_IN);
        // A duration that is missing or unreadable counts as 0, which keeps the tint; for example,
        // 1.5 posts the reset after 1500 ms.
        float seconds = CouchTyper.toFloat(duration, 0f);
        if (seconds > 0) {
            scanViewHolder.crosshair.postDelayed(resetCrosshairColor, (long) (seconds * 1000));
        }
    }

    public void addCamera() {
        // Runs on the next main loop turn, after the container has been measured.
        scanViewHolder.cameraContainer.post(() -> new OpenCamera().executeSerial());
    }

    public void releaseCamera() {
        if (scanViewHolder.cameraPreview != null) {
            // Stops the preview, then releases it; the preview object stays in the holder.
            scanViewHolder.cameraPreview.stopPreview();
            scanViewHolder.cameraPreview.release();
        }
    }

    public void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        if (scanViewHolder.cameraPreview != null) {
            // Without a preview, the request is dropped and no frame arrives.
            scanViewHolder.cameraPreview.setOneShotPreviewCallback(callback);
        }
    }

    public void loadJs() {
        // With no page, as in the activation scanner, this does nothing.
        if (scanViewHolder.webView != null) {
            setWebViewActive();
            scanViewHolder.webView.getSettings().setJavaScriptEnabled(true);
            scanViewHolder.webView.setOnLoadJs(getNavDoc().getOnLoadJs());
            scanViewHolder.webView.setWillAppearJs(getNavDoc().getWillAppearJs());
            scanViewHolder.webView.setDidAppearJs(getNavDoc().getDidAppearJs());
            // If the page has already loaded, as pooled pages may have, the initial script runs
            // now.
            if (scanViewHolder.webView.isPageLoaded()) {
                scanViewHolder.webView.loadInitialJavascript();
            }
        }
    }

    public void releaseJs() {
        if (scanViewHolder.webView == null) {
            return;
        }
        final String willDisappear = getNavDoc().getWillDisappearJs();
        final String didDisappear = getNavDoc().getDidDisappearJs();
        // willDisappear runs before didDisappear, and each runs only when the doc provides it.
        if (willDisappear != null) {
            scanViewHolder.webView.loadJavascript(willDisappear);
        }
        if (didDisappear != null) {
            scanViewHolder.webView.loadJavascript(didDisappear);
        }
    }

    public void setWebViewActive() {
        if (scanViewHolder.webView != null) {
            scanViewHolder.webView.setActive(true);
        }
    }

    public void setWebViewInactive() {
        if (scanViewHolder.webView != null) {
            scanViewHolder.webView.setActive(false);
        }
    }

    public void setOnUrlRequestedListener(PrireRoWebView.WebViewPageListener listener) {
        if (scanViewHolder.webView != null) {
            scanViewHolder.webView.setOnUrlRequestedListener(listener);
        }
    }

    public PrireRoWebView getWebView() {
        return scanViewHolder.webView;
    }

    /**
     * Replaces any preview with a new one on the back camera, opens it off the main thread, sizes
     * it to the container and asks the fragment for the first frame to scan.
     */
    private class OpenCamera extends SimpleTask {

        /**
         * Set in the background step from the container's measured size; null makes the preview
         * fill the container.
         */
        private Camera.Size size;

        @Override
        protected void onPreExecute() {
            // Any earlier preview is released and detached before the new one replaces it.
            releaseCamera();
            scanViewHolder.cameraContainer.removeView(scanViewHolder.cameraPreview);
            scanViewHolder.cameraPreview = new CameraPreview(getFragment().getActivity(), null);
            // Only the back camera is used.
            scanViewHolder.cameraPreview.setCameraIndex(CameraPreview.CameraType.fromString(BACK_CAMERA).index);
        }

        @Override
        protected void doInBackground() throws Exception {
            scanViewHolder.cameraPreview.open();
            // The measured size is read here because addCamera posts the task to run after the
            // container is measured.
            size = scanViewHolder.cameraPreview.getBestHolderSize(scanViewHolder.cameraContainer.getMeasuredWidth(),
                    scanViewHolder.cameraContainer.getMeasuredHeight());
        }

        @Override
        protected void onSuccess() {
            // If the activity has gone or the fragment is below STARTED, the opened camera is
            // released and nothing is attached.
            if (getFragment().getActivity() == null
                    || !getFragment().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                releaseCamera();
                return;
            }
            // For example, a best size of 1280x720 gives a preview of exactly that size, centred,
            // which may be larger or smaller than the container.
            RelativeLayout.LayoutParams params = size != null
                    ? new RelativeLayout.LayoutParams(size.width, size.height)
                    : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            scanViewHolder.cameraPreview.setLayoutParams(params);
            // Index 0 puts the preview beneath the container's other children.
            scanViewHolder.cameraContainer.addView(scanViewHolder.cameraPreview, 0);
            // Tells the fragment that a camera is ready, which starts the frame requests.
            getNavFragment().getReschedulePreviewHandler().sendEmptyMessage(ScanNavFragment.RUN_PREVIEW);
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            // After a failure nothing is attached, and the fragment is not asked for a preview.
            PrireRoLog.e(TAG, "Unable to open the camera", t);
        }
    }
}
