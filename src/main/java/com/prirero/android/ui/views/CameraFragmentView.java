package com.prirero.android.ui.views;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.CameraNavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.navdoc.CameraNavDoc;
import com.prirero.android.ui.elements.CameraPreview;
import com.prirero.android.ui.elements.PaxCrosshairsView;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

/**
 * Screen that shows a live camera preview with optional crop crosshairs, plus a selection bar
 * (shutter, library, camera toggle) and a preview bar (retake, done) that replace each other.
 */
public class CameraFragmentView extends NavFragmentView<CameraNavDoc, CameraNavFragment> {

    private static final String BACK_CAMERA = "back";
    private static final String FRONT_CAMERA = "front";

    protected boolean isCameraEnabled = false;
    /**
     * Null until a camera is first chosen; once set, setupCamera reuses it so a recreated preview
     * keeps the camera the user switched to.
     */
    protected Integer cameraIndex = null;
    protected Map<String, Object> cameraMap;
    /**
     * The four crosshair fields stay null unless the camera is enabled and cropping is on; the
     * background task draws crosshairs only when all four are non-null.
     */
    protected String crosshairsRatio = null;
    protected Integer crosshairsMinHorizontalPadding = null;
    protected Integer crosshairsMinVerticalPadding = null;
    protected String crosshairsBackgroundColor = null;

    protected CameraViewHolder cameraViewHolder;

    public CameraFragmentView(CameraNavFragment frg, CameraNavDoc navDoc, View root) {
        super(frg, navDoc, root);
        // The holder must exist before setupViews and themeViews, since both read its views.
        cameraViewHolder = new CameraViewHolder(getView());

        setupViews();
        themeViews();
    }

    @Override
    public void setupViews() {
        DataSource ds = getNavDoc().getDataSource();
        if (ds.getLibrary().get("enabled") != null) {
            // A null flag leaves the library button at its layout visibility; a non-boolean value
            // throws ClassCastException here.
            showLibrary((boolean) ds.getLibrary().get("enabled"));
        }

        cameraMap = ds.getCamera();
        // Unboxing throws if "enabled" is missing, so the camera map must carry this key.
        isCameraEnabled = (boolean) cameraMap.get("enabled");

        if (isCameraEnabled && getNavFragment().getCroppingEnable()) {
            // Any missing level in editing.cropping.padding raises an exception, which drops all
            // four values to defaults, not just the missing one.
            try {
                crosshairsRatio = CouchTyper.toString(((Map) getNavDoc().getEditing().get("cropping")).get("aspect_ratio"));
                crosshairsBackgroundColor = CouchTyper.toString(((Map)getNavDoc().getEditing().get("cropping")).get("background_color"));
                crosshairsMinHorizontalPadding = CouchTyper.toInt(((Map) (((Map) getNavDoc().getEditing().get("cropping")).get("padding"))).get("horizontal"));
                crosshairsMinVerticalPadding = CouchTyper.toInt(((Map) (((Map) getNavDoc().getEditing().get("cropping")).get("padding"))).get("vertical"));
            } catch (Exception e) {
                // Defaults give a square frame with a translucent black backdrop and no padding.
                crosshairsRatio = "1x1";
                crosshairsBackgroundColor = "#99000000";
                crosshairsMinHorizontalPadding = 0;
                crosshairsMinVerticalPadding = 0;
                Timber.w("Impossible to parse editing: " + e);
            }
        }

        cameraViewHolder.selectCamera.setText(translateWithoutOverride("toggle_camera"));
        cameraViewHolder.libraryButton.setText(translateWithoutOverride("choose_from_library"));
        cameraViewHolder.doneButton.setText(trHelper.find("general.done"));
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        final JsonNode navDirectives = getNavThemeDirectives();

        Themer.themeBackgroundView("tool_bar", cameraViewHolder.bottomBar, navDirectives);
        Themer.themeButton("bar_button", cameraViewHolder.selectCamera, navDirectives);
        Themer.themeButton("bar_button", cameraViewHolder.libraryButton, navDirectives);
        Themer.themeButton("bar_button", cameraViewHolder.doneButton, navDirectives);
        Themer.themeImageButton("bar_button", cameraViewHolder.retakeButton, navDirectives);
        Themer.themeImageButton("bar_button", cameraViewHolder.shutterButton, navDirectives);
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public void addCamera() {
        // Runs serially so that two quick calls cannot open the camera in parallel over the same
        // preview view.
        new OpenCamera().executeSerial();
    }

    public void enableSelectionButtons(boolean enable) {

        cameraViewHolder.shutterButton.setEnabled(enable);
        cameraViewHolder.libraryButton.setEnabled(enable);
        cameraViewHolder.selectCamera.setEnabled(enable);

    }

    public void enablePreviewButtons(boolean enable) {

        cameraViewHolder.retakeButton.setEnabled(enable);
        cameraViewHolder.doneButton.setEnabled(enable);
        // The camera toggle is shared by both bars, so whichever of these two methods runs last
        // decides its enabled state.
        cameraViewHolder.selectCamera.setEnabled(enable);

    }


    public void hidePhoto() {

        cameraViewHolder.userPhoto.setImageBitmap(null);
        cameraViewHolder.userPhoto.setVisibility(View.GONE);

        showSelectionBar(true);

    }

    @Override
    public CameraViewHolder getViewHolder(){
        return cameraViewHolder;
    }

    public void showCameraSelection(boolean enable) {
        cameraViewHolder.selectCamera.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void showLibrary(boolean enable) {
        cameraViewHolder.libraryButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void showPhoto(Bitmap imgBitmapData) {

        // Clears the old bitmap first so the view does not keep showing the previous capture while
        // the new one is set.
        cameraViewHolder.userPhoto.setImageBitmap(null);
        cameraViewHolder.userPhoto.setImageBitmap(imgBitmapData);
        cameraViewHolder.userPhoto.setVisibility(View.VISIBLE);

        // The live preview is stopped and released while a still photo is shown; addCamera must
        // run again to bring it back.
        if (cameraViewHolder.cameraPreview != null) {
            cameraViewHolder.cameraPreview.stopPreview();
            cameraViewHolder.cameraPreview.release();
            cameraViewHolder.cameraPreview.setVisibility(View.GONE);
        }
        showPreviewBar(true);
    }

    public void showSelectionBar(boolean show) {
        cameraViewHolder.selectionBar.setVisibility(show?View.VISIBLE:View.GONE);
        // The two bars are exclusive: showing one always hides the other.
        cameraViewHolder.previewBar.setVisibility(!show?View.VISIBLE:View.GONE);
    }

    public void hideSelectionBar(){
        cameraViewHolder.selectionBar.setVisibility(View.GONE);
    }

    public void showPreviewBar(boolean show) {
        // Inverts the flag so both methods drive the same single toggle.
        showSelectionBar(!show);
    }

    public void showShutterButton(boolean show) {
        cameraViewHolder.shutterButton.setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void switchCamera() {

        if(cameraViewHolder.cameraPreview != null) {
            cameraViewHolder.cameraPreview.switchCamera();
            // Stores the index so a later reopen via addCamera starts on the camera now in use.
            cameraIndex = cameraViewHolder.cameraPreview.getCameraIndex();
        }
    }

    public void setupCamera() {
        if(cameraMap != null && cameraViewHolder.cameraPreview != null) {

            ArrayList<String> allowedCameras = (ArrayList) cameraMap.get("allowed");

            DataSource ds = getNavDoc().getDataSource();
            // With "library" as the default source the preview stays hidden and no camera is
            // picked, but flash and torch are still applied.
            if(!ds.getDefault().equals("library")) {

                cameraViewHolder.cameraPreview.setVisibility(View.VISIBLE);

                showShutterButton(true);

                // The toggle appears only when config allows more than one camera and the device
                // has more than one; it is never hidden here.
                if (allowedCameras != null && allowedCameras.size() > 1 && android.hardware.Camera.getNumberOfCameras() > 1) {
                    showCameraSelection(true);
                }

                if (cameraIndex == null) {
                    // The first allowed entry decides the start camera: "front" picks front,
                    // anything else (or a null list) picks back.
                    if (allowedCameras != null && allowedCameras.get(0).equals(FRONT_CAMERA)) {
                        /** force select front camera **/
                        cameraViewHolder.cameraPreview.selectCamera(allowedCameras, CameraPreview.CameraType.fromString(FRONT_CAMERA).label);
                        cameraIndex = CameraPreview.CameraType.fromString(FRONT_CAMERA).index;
                    } else {
                        /** force select back camera **/
                        cameraViewHolder.cameraPreview.selectCamera(allowedCameras, CameraPreview.CameraType.fromString(BACK_CAMERA).label);
                        cameraIndex = CameraPreview.CameraType.fromString(BACK_CAMERA).index;
                    }
                }
                cameraViewHolder.cameraPreview.setCameraIndex(cameraIndex);
            }
            cameraViewHolder.cameraPreview.setFlashMode((String) cameraMap.get("flash"));
            cameraViewHolder.cameraPreview.setTorchMode((String) cameraMap.get("led"));
        }
    }

    private void registerCameraPreviewListener() {
        cameraViewHolder.cameraPreview.registerCameraPreviewListener(new CameraPreview.CameraPreviewListener() {
            @Override
            public void onCameraError(int status, Camera camera) {
                // Any camera error leaves the screen as if the user pressed back.
                getNavFragment().getPrireRoActivity().onBackPressed();
            }
        });
    }

    public void releaseCamera() {

        if(cameraViewHolder.cameraPreview != null) {
            cameraViewHolder.cameraPreview.stopPreview();
            cameraViewHolder.cameraPreview.release();
        }

    }

    /**
     * Shows the layout saying there is no camera available
     */
    public void showNoCameraLayout() {

        if(cameraViewHolder.noCameraLayout != null) {
            cameraViewHolder.noCameraLayout.setVisibility(View.VISIBLE);
        }
    }

    private class OpenCamera extends SimpleTask {
        private Camera.Size size;

        @Override protected void onPreExecute() {
            // Buttons stay disabled until onSuccess or onError, so no capture or switch can hit a
            // camera that is being replaced.
            enableSelectionButtons(false);
            enablePreviewButtons(false);

            if(cameraViewHolder.cameraPreview != null) {
                // The old preview fades out and is released before a new one is built, since the
                // device camera cannot be held twice.
                hidePreviewAnimation(cameraViewHolder.cameraPreview);
                releaseCamera();
            }

            showProgressBar();

            if (cameraViewHolder.cameraContainer != null) {
                // Detaches the old preview; it is added back in onSuccess only after its size is
                // known.
                cameraViewHolder.cameraContainer.removeView(cameraViewHolder.cameraPreview);

                cameraViewHolder.cameraPreview = new CameraPreview(getFragment().getActivity(), null);

                cameraViewHolder.cameraPreview.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));

                setupCamera();

                registerCameraPreviewListener();
            }
        }
        @Override protected void doInBackground() throws Exception {
            // If the container was null in onPreExecute, no new preview exists and this reuses the
            // old, already released one.
            cameraViewHolder.cameraPreview.open();
            isCameraEnabled = true;

            // Uses the container's measured size, so the layout must have been measured; a zero
            // size gives a poor size match.
            size = cameraViewHolder.cameraPreview.getBestHolderSize(
                    cameraViewHolder.cameraContainer.getMeasuredWidth(),
                    cameraViewHolder.cameraContainer.getMeasuredHeight());

            if(crosshairsRatio != null &&
                    crosshairsMinHorizontalPadding != null &&
                    crosshairsMinVerticalPadding != null &&
                    crosshairsBackgroundColor != null) {
                cameraViewHolder.paxCrosshairsView.setCrosshairsSize(CouchTyper.toString(crosshairsRatio),
                        CouchTyper.toInt(crosshairsMinHorizontalPadding),
                        CouchTyper.toInt(crosshairsMinVerticalPadding),
                        CouchTyper.toString(crosshairsBackgroundColor),
                        size.width,
                        size.height);
            }
        }

        @Override protected void onSuccess() {

            // The preview is sized to the chosen camera size and centred, so its ratio matches the
            // camera output rather than stretching to the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.width, size.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            cameraViewHolder.cameraPreview.setLayoutParams(params);
            cameraViewHolder.cameraPreview.setVisibility(View.INVISIBLE);

            // Guards against a second add of the same view, which would throw because it would
            // already have a parent.
            if (cameraViewHolder.cameraContainer.getChildCount() > 0) {
                cameraViewHolder.cameraContainer.removeView(cameraViewHolder.cameraPreview);
            }

            // Index 0 puts the preview under the other children, so the crosshairs overlay stays
            // on top.
            cameraViewHolder.cameraContainer.addView(cameraViewHolder.cameraPreview, 0);
            cameraViewHolder.cameraPreview.setVisibility(View.INVISIBLE);

            // Posted so the reveal runs after layout, when the preview has real bounds; before
            // that, the width, height and centre are zero.
            cameraViewHolder.cameraContainer.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                            showPreviewAnimation(cameraViewHolder.cameraPreview);
                        }
                    });

            enableSelectionButtons(true);
            enablePreviewButtons(true);
        }

        @Override protected void onError(Throwable exception) {
            // On failure the progress bar is hidden and buttons re-enabled so the user is not
            // stuck; the preview stays detached.
            super.onError(exception);
            hideProgressBar();

            enableSelectionButtons(true);
            enablePreviewButtons(true);
        }


    }

    private void showPreviewAnimation(final View view) {

        if(view != null) {
            try {
                // The circle centre is the view's midpoint in parent coordinates; for a 1080x1440
                // view at origin that is (540, 720).
                int cx = (view.getLeft() + view.getRight()) / 2;
                int cy = (view.getTop() + view.getBottom()) / 2;
                // The larger side as radius is enough to cover the whole rectangle from its
                // centre, since half the diagonal is always less.
                int finalRadius = Math.max(view.getWidth(), view.getHeight());

                Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible only when the reveal starts, so the preview never flashes
                        // fully before the animation.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (cameraViewHolder.paxCrosshairsView != null) {
                            // Crosshairs appear only after the reveal finishes so they do not sit
                            // over a half-drawn preview.
                            cameraViewHolder.paxCrosshairsView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                };

                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);

                anim.setDuration(400);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.addListener(listener);

                anim.start();
            } catch(IllegalStateException e) {
                PrireRoLog.e(TAG, "Unable to start animation", e);
            }
        }
    }

    private void hidePreviewAnimation(final View view) {

        if(view != null) {

            final Animator.AnimatorListener listener = new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden at the end, since a reverse reveal to radius 0 alone does not change
                    // visibility.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };

            try {
                int cx = (view.getLeft() + view.getRight()) / 2;
                int cy = (view.getTop() + view.getBottom()) / 2;
                int finalRadius = Math.max(view.getWidth(), view.getHeight());

                // Shrinks from the full radius to 0, the reverse of showPreviewAnimation, over a
                // longer 600 ms.
                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);

                anim.setDuration(600);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.addListener(listener);

                anim.start();

                if(cameraViewHolder.paxCrosshairsView != null) {
                    // Crosshairs are hidden at once, not at the end, so they never outlive the
                    // preview beneath them.
                    cameraViewHolder.paxCrosshairsView.setVisibility(View.INVISIBLE);
                }

            } catch(IllegalStateException e) {
                PrireRoLog.e(TAG, "Unable to start animation", e);
            }
        }
    }


    public class CameraViewHolder extends NavFragmentViewHolder {
        final public ViewGroup cameraContainer;
        final public RelativeLayout container;
        final public LinearLayout bottomBar;

        final public ImageButton shutterButton;

        final public LinearLayout noCameraLayout;

        final public ImageView userPhoto;

        final public View selectionBar;
        final public View previewBar;

        final public Button selectCamera;
        final public Button libraryButton;

        final public Button doneButton;

        final public ImageButton retakeButton;

        /**
         * Not final because OpenCamera replaces it on each reopen; it is null until the first one
         * runs.
         */
        public CameraPreview cameraPreview;

        final public PaxCrosshairsView paxCrosshairsView;

        public CameraViewHolder(View view) {
            super(view);

            paxCrosshairsView = view.findViewById(R.id.camera_crosshairs);
            container = view.findViewById(R.id.container_camera_nav);
            cameraContainer = view.findViewById(R.id.camera_container);
            bottomBar = view.findViewById(R.id.bottom_bar);
            doneButton = view.findViewById(R.id.done_button);
            libraryButton = view.findViewById(R.id.library_button);
            retakeButton = view.findViewById(R.id.retake_button);
            previewBar = view.findViewById(R.id.preview_bar);
            selectCamera = view.findViewById(R.id.select_camera_button);
            selectionBar = view.findViewById(R.id.selection_bar);
            shutterButton = view.findViewById(R.id.shutter_button);
            userPhoto = view.findViewById(R.id.tmp_photo);
            noCameraLayout = view.findViewById(R.id.no_camera_layout);
        }
    }

}
