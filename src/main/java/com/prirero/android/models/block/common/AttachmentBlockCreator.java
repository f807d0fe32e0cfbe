/*
 * Lets a form block take one image or video attachment, from the gallery or the camera, show a
 * preview of it and hand it over as the block's input value. setupBlockView shows the picker when
 * there is no URL and the image preview otherwise. The gallery path asks for storage permissions,
 * broadcasts a local request and waits on a self-removing receiver. The camera path opens a dialog
 * whose callbacks fill the same state. Videos from either source end in a player preview, and
 * gallery videos are first length-checked and compressed off the main thread. The imageUri field,
 * the player and the view holder's isVideoPost, videoUri and videoThumbnail fields are shared
 * between these paths and read back by getInputValue.
 */
package com.prirero.android.models.block.common;

import java.io.IOException;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.common.base.Strings;
import com.iceteck.silicompressorr.FileUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.exception.BitmapDecoderException;
import com.prirero.android.fragments.dialogs.feed.CameraDialogCallbacks;
import com.prirero.android.fragments.dialogs.feed.CameraDialogFragment;
import com.prirero.android.fragments.dialogs.feed.CompressingVideoDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CompressionHelper;
import com.prirero.android.helpers.ExoVideoHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;
import com.prirero.android.utils.PermissionsHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AttachmentBlockCreator
        extends NewBlockCreator<AttachmentContent, AttachmentBlockCreator.AttachmentViewHolder> {

    /**
     * Static so that the static nested view holder can reach the content resolver. It serves as
     * the Context for broadcasts, toasts, metadata reads and compression.
     */
    private static final PrireRoApplication app = PrireRoApplication.getInstance();
    private static final String THEME_LABEL_COLOR = "color_label";
    private static final String THEME_BUTTON_GRAVITY = "button_gravity";
    /**
     * Broadcast locally to ask another component to open the gallery. The answer must come back as
     * INTENT_PICK_FROM_GALLERY_RESULT carrying one of the two extras below.
     */
    public static final String INTENT_PICK_FROM_GALLERY = "AttachmentBlockCreator#PickFromGallery";
    public static final String INTENT_PICK_FROM_GALLERY_RESULT =
            "AttachmentBlockCreator#PickFromGalleryResult";
    public static final String EXTRA_IMAGE_URI = "AttachmentBlockCreator#imageUri";
    public static final String EXTRA_VIDEO_URI = "AttachmentBlockCreator#videoUri";
    public static final int REQUEST_CODE_PICK_FROM_GALLERY = 10001;
    /**
     * Last image chosen from the gallery or the camera. getUrl falls back to it when the content
     * has no URL, and both remove buttons clear it.
     */
    private Uri                   imageUri;
    /**
     * At most one preview player exists at a time. It is released before a replacement is made, on
     * remove, and in unregisterFromChanges.
     */
    private SimpleExoPlayer       exoVideoPlayer;
    private CompressingVideoDialog compressingVideoDialog;

    /**
     * Registered only after gallery permissions are granted. It unregisters itself after the first
     * result, so each request yields one preview. If both extras are present, the image wins. The
     * imageUri field is overwritten even when the result holds only a video, which leaves it null.
     */
    private BroadcastReceiver mImageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    imageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
                    final Uri videoUri = intent.getParcelableExtra(EXTRA_VIDEO_URI);
                    if (imageUri != null) {
                        // This flag decides whether getInputValue builds the image payload or the
                        // video payload.
                        viewHolder.isVideoPost = false;
                        placePreviewImage(imageUri);
                    }
                    else if (videoUri != null) {
                        showPreviewVideo(videoUri);
                    }

                    LocalBroadcastManager.getInstance(app).unregisterReceiver(this);
                }
            };

    AttachmentBlockCreator() {}

    /**
     * Decodes the bitmap itself and sets it after switching to preview mode, so the decoded bitmap
     * is what the view shows at that point. A BitmapDecoderException instead raises a dialog
     * offering another gallery pick.
     */
    private void placePreviewImage(Uri imageUri) {
        try {
            final Bitmap bitmapFromUri = ImageHelper.getImageFromUri(app.getContentResolver(), imageUri,
                    true);
            setImagePreviewMode();
            viewHolder.mImage.setImageBitmap(bitmapFromUri);
        }
        catch (BitmapDecoderException e) {
            e.printStackTrace();
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(viewHolder.blockContentView.getContext());
            builder.setMessage(TrHelper.getInstance().find("camera_nav.image_format_not_supported"));
            // The receiver removed itself after delivering this result, so retrying must go
            // through requestImageFromGallery again to register it anew.
            builder.setPositiveButton(TrHelper.getInstance().find("general.try_again"), (dialog, which) -> {
                requestImageFromGallery();
                dialog.dismiss();
            });
            builder.setNegativeButton(TrHelper.getInstance().find("general.dismiss"),
                    (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Rejects over-long videos with a toast and otherwise compresses them on the computation
     * scheduler, delivering the result on the main thread. For example, a limit of 30 gives 30000
     * ms: a 30500 ms video is refused, while exactly 30000 ms passes because the comparison is
     * strict.
     */
    private void showPreviewVideo(@NonNull Uri videoUri) {
        if (isVideoDurationMoreThan(videoUri, getVideoMaxLengthInMillis())) {
            android.widget.Toast.makeText(
                    app,
                    "Video cannot last more than " + getBlockContent().getVideoMaxLength() + " sec",
                    android.widget.Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        showCompressingVideoDialog();
        Observable.fromCallable(() -> {
            return compressVideo(videoUri);
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> placePreviewVideo(s), e -> {
                            Timber.e(e);
                            dismissCompressingVideoDialog();
                        },
                        this::dismissCompressingVideoDialog);
    }

    /**
     * The 1000L literal makes the multiplication happen in long, so large second limits cannot
     * overflow int.
     */
    private long getVideoMaxLengthInMillis() {return getBlockContent().getVideoMaxLength() * 1000L;}

    /**
     * Duration is read from the container metadata in milliseconds. If that value is missing,
     * Long.parseLong throws NumberFormatException on the caller's thread before the retriever is
     * released.
     */
    private boolean isVideoDurationMoreThan(@NonNull Uri videoUri, long millis) {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(app, videoUri);
        final String time =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long timeInMillis = Long.parseLong(time);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            // Since Android 10 release() declares IOException; the values are already read.
        }
        return timeInMillis > millis;
    }

    /**
     * Called from compressVideo on the worker thread. A missing width or height makes
     * Integer.valueOf throw there, which reaches the subscriber's error handler.
     */
    private Size getVideoSize(@NonNull Uri videoUri) {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(app, videoUri);
        final String height =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        final String width =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            // Since Android 10 release() declares IOException; the values are already read.
        }
        return new Size(Integer.valueOf(width), Integer.valueOf(height));
    }

    /**
     * The dialog object is created at once and stored for later dismissal, but it is only shown
     * once an activity is visible and supplies its fragment manager.
     */
    private void showCompressingVideoDialog() {
        compressingVideoDialog = CompressingVideoDialog.newInstance();
        AppHelper.INSTANCE.onActivityVisible(
                currentFragmentManager -> compressingVideoDialog.showNow(currentFragmentManager,
                        "FeedCompressVideoDialog"));
    }

    /**
     * The null check covers a dismissal before any dialog was ever created.
     */
    private void dismissCompressingVideoDialog() {
        if (compressingVideoDialog != null) {compressingVideoDialog.dismiss();}
    }

    /**
     * Runs on the computation scheduler and writes the view holder's video fields from that
     * thread. It resolves the file path, grabs a thumbnail, reads the frame size and compresses
     * into the shared folder, then records the compressed output as the video to submit.
     */
    @WorkerThread
    private String compressVideo(Uri videoUri) {
        viewHolder.isVideoPost = true;

        final String actualFileUrlPath = FileUtils.getPath(PrireRoApplication.getInstance(), videoUri);
        final Bitmap videoThumbnail = getVideoThumbnail(actualFileUrlPath);
        viewHolder.videoThumbnail = videoThumbnail;
        // Compressed output goes into the public Pictures directory under PrireRo/VideoFeed.
        final File appSpecificMediaFolder =
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "PrireRo/VideoFeed");
        final Size videoSize = getVideoSize(videoUri);
        final String compressedVideoFilePath = CompressionHelper.compressVideo(app, actualFileUrlPath,
                appSpecificMediaFolder.getPath(), videoSize.getWidth(), videoSize.getHeight());
        // Parsing a plain file path gives a Uri without a content scheme, so getVideoInput later
        // opens it with FileInputStream using getPath.
        viewHolder.videoUri = Uri.parse(compressedVideoFilePath);

        return compressedVideoFilePath;
    }

    /**
     * ThumbnailUtils returns null for a video it cannot decode. A null thumbnail makes
     * getVideoInput return an empty string.
     */
    private Bitmap getVideoThumbnail(String videoFilePath) {
        Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        return thumbnailBitmap;
    }

    /**
     * The old player is released first so that only one exists. The new player is attached to the
     * view before the layout switches to preview.
     */
    private void placePreviewVideo(String compressedVideoFilePath) {
        releaseExoVideoPlayer();
        exoVideoPlayer = ExoVideoHelper.newSimpleInstance(app, compressedVideoFilePath, 1);
        viewHolder.playerView.setPlayer(exoVideoPlayer);
        setVideoPreviewMode();
    }

    private void releaseExoVideoPlayer() {
        if (exoVideoPlayer != null) {
            exoVideoPlayer.release();
            exoVideoPlayer = null;
        }
    }

    /**
     * A null or empty URL, from the content or from the imageUri fallback, means the picker is
     * shown; any other value shows the image preview.
     */
    @Override
    public AttachmentBlockCreator setupBlockView() {
        super.setupBlockView();

        if (TextUtils.isEmpty(getUrl())) {
            setPickerMode();
        }
        else {
            setImagePreviewMode();
        }
        return this;
    }

    /**
     * The content's own URL takes precedence. imageUri is used only when that URL is null; if
     * neither is set, the result is null.
     */
    private String getUrl() {
        String url = getBlockContent().getUrl();
        if (url == null) {
            if (imageUri != null) {
                url = imageUri.toString();
            }
            else {
                url = null;
            }
        }
        return url;
    }

    /**
     * Shows the picker and loads both icons. The camera button is offered only when the device
     * reports at least one camera. An icon load starts only when the rendered URL is non-empty and
     * differs from the one the loader is already fetching for that view, so repeated calls don't
     * restart loads.
     */
    @SuppressLint("CheckResult")
    private void setPickerMode() {
        ImageLoader imageLoader = getImageLoader();
        viewHolder.mPickerLayout.setVisibility(View.VISIBLE);
        viewHolder.mPreviewLayout.setVisibility(View.GONE);

        // Gallery Icon
        String loadingUri = imageLoader.getLoadingUriForView(viewHolder.mGalleryIcon);
        String imageUri = optionalRender(getBlockContent().getGalleryIconUrl());
        if (!Strings.isNullOrEmpty(imageUri) && !imageUri.equals(loadingUri)) {
            imageLoader.displayImage(imageUri, viewHolder.mGalleryIcon, noCacheOptions);
        }

        // Camera Icon
        loadingUri = imageLoader.getLoadingUriForView(viewHolder.mCameraIcon);
        imageUri = optionalRender(getBlockContent().getCameraIconUrl());
        if (!Strings.isNullOrEmpty(imageUri) && !imageUri.equals(loadingUri)) {
            imageLoader.displayImage(imageUri, viewHolder.mCameraIcon, noCacheOptions);
        }

        // Picker button ripple effect
        TypedValue outValue = new TypedValue();
        viewHolder.blockContentView.getContext()
                .getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        viewHolder.rlGallery.setBackgroundResource(outValue.resourceId);
        viewHolder.rlCamera.setBackgroundResource(outValue.resourceId);

        if (Camera.getNumberOfCameras() > 0) {
            viewHolder.rlCamera.setVisibility(View.VISIBLE);
            // throttleFirst passes only the first click in each 2000 ms window, so a double tap
            // opens a single camera dialog.
            RxView.clicks(viewHolder.rlCamera)
                    .throttleFirst(2000, TimeUnit.MILLISECONDS)
                    .subscribe(click -> {
                        Bundle cameraFragmentExtras = new Bundle();
                        int[] xy = new int[2];

                        // The dialog receives the centre of the camera button on screen: its
                        // top-left position plus half its measured size. A button at (100, 800)
                        // measuring 200 by 120 gives (200, 860).
                        viewHolder.rlCamera.getLocationOnScreen(xy);
                        xy[0] += viewHolder.rlCamera.getMeasuredWidth() / 2;
                        xy[1] += viewHolder.rlCamera.getMeasuredHeight() / 2;
                        cameraFragmentExtras.putInt("FeedCameraDialogFragment#EVENT_X", xy[0]);
                        cameraFragmentExtras.putInt("FeedCameraDialogFragment#EVENT_Y", xy[1]);
                        cameraFragmentExtras.putInt("FeedCameraDialogFragment#MAX_VIDEO_RECORDING_LENGTH",
                                getBlockContent().getVideoMaxLength());
                        cameraFragmentExtras.putStringArrayList("FeedCameraDialogFragment#MEDIA_SUPPORTED_TYPES_ARG",
                                getBlockContent().getSupportedTypes());
                        // With no current activity the click does nothing: no screenshot, no
                        // permission request.
                        final Activity activity = app.getCurrentActivity();
                        if (activity != null) {
                            // A snapshot of the whole window is passed to the dialog as its
                            // clipping background.
                            Bitmap screenshot =
                                    ImageHelper.createBitmapFromView(activity.getWindow().getDecorView().getRootView());
                            cameraFragmentExtras.putParcelable("BaseDialogFragment#ClippingBackground", screenshot);

                            final PermissionsHelper.PermissionRequestCallback callback =
                                    new PermissionsHelper.PermissionRequestCallback() {
                                        @Override
                                        public void onGranted() {
                                            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                                                final CameraDialogFragment cameraFragment = new CameraDialogFragment();
                                                cameraFragment.setArguments(cameraFragmentExtras);
                                                cameraFragment.setCameraDialogCallbacks(
                                                        new CameraDialogCallbacks() {
                                                            // Storing the URI in the outer field lets getUrl and
                                                            // setImagePreviewMode use it when the content has no
                                                            // URL.
                                                            @Override
                                                            public void onImageAvailable(Uri imageUri) {
                                                                viewHolder.isVideoPost = false;
                                                                AttachmentBlockCreator.this.imageUri = imageUri;
                                                                placePreviewImage(AttachmentBlockCreator.this.imageUri);
                                                            }

                                                            @Override
                                                            public void onVideoAvailable(Uri videoUri, Bitmap videoThumbnail) {
                                                                viewHolder.isVideoPost = true;
                                                                viewHolder.videoUri = videoUri;
                                                                viewHolder.videoThumbnail = videoThumbnail;

                                                                placePreviewVideo(videoUri.getPath());
                                                            }
                                                        });

                                                // The dialog is shown only when the captured
                                                // activity is an AppCompatActivity; otherwise it is
                                                // built but never shown.
                                                if (activity instanceof AppCompatActivity) {
                                                    cameraFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(),
                                                            "FeedCameraDialog");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDeclined(HashMap<Boolean, List<String>> resultMap) {
                                            if (resultMap.get(false).isEmpty()) {
                                                final AlertDialog.Builder alertDialogBuilder =
                                                        new AlertDialog.Builder(app.getCurrentActivity());
                                                alertDialogBuilder.setTitle("Grant permissions");
                                                alertDialogBuilder.setPositiveButton("Settings",
                                                        (dialog, which) -> PermissionsHelper.openAppSettings());
                                                alertDialogBuilder.setNegativeButton("Cancel", null);
                                                switch (resultMap.get(true).get(0)) {
                                                    case Manifest.permission.CAMERA: {
                                                        alertDialogBuilder.setMessage(
                                                                "You have to grant Camera permissions in order to take a photo");
                                                        break;
                                                    }
                                                    case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                                                        alertDialogBuilder.setMessage(
                                                                "You have to grant Storage permissions in order to take a photo");
                                                        break;
                                                    }
                                                }

                                                alertDialogBuilder.show();
                                            }
                                        }
                                    };
                            // Camera, storage write and audio recording are requested together;
                            // the dialog opens only from onGranted.
                            PermissionsHelper.ensurePermissions(callback,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO);
                        }
                    });
        }
        else {
            viewHolder.rlCamera.setVisibility(View.GONE);
        }

        // setOnClickListener replaces any earlier listener, so re-entering picker mode leaves
        // exactly one gallery handler.
        viewHolder.rlGallery.setOnClickListener(view -> requestImageFromGallery());
    }

    /**
     * On grant, sends the request and then registers the result receiver. LocalBroadcastManager
     * queues delivery to the main thread, so the receiver is in place before any handler of the
     * request can run.
     */
    private void requestImageFromGallery() {
        final PermissionsHelper.PermissionRequestCallback callback =
                new PermissionsHelper.PermissionRequestCallback() {
                    @Override
                    public void onGranted() {
                        final Intent requestImageIntent = new Intent(INTENT_PICK_FROM_GALLERY);
                        LocalBroadcastManager.getInstance(app).sendBroadcast(requestImageIntent);
                        LocalBroadcastManager.getInstance(app).registerReceiver(mImageReceiver,
                                new IntentFilter(INTENT_PICK_FROM_GALLERY_RESULT));
                    }

                    @Override
                    public void onDeclined(HashMap<Boolean, List<String>> resultMap) {
                        if (resultMap.get(false).isEmpty()) {
                            final AlertDialog.Builder alertDialogBuilder =
                                    new AlertDialog.Builder(app.getCurrentActivity());
                            alertDialogBuilder.setTitle("Grant permissions");
                            alertDialogBuilder.setPositiveButton("Settings",
                                    (dialog, which) -> PermissionsHelper.openAppSettings());
                            alertDialogBuilder.setNegativeButton("Cancel", null);
                            alertDialogBuilder.setMessage(
                                    "You have to grant access to the storage in order to select a photo");
                            alertDialogBuilder.show();
                        }
                    }
                };
        // Both read and write storage access are required before the gallery request is sent.
        PermissionsHelper.ensurePermissions(callback,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * LocalBroadcastManager ignores unregistering a receiver that isn't registered, so this is
     * fine whether or not a gallery request is pending. Releasing the player frees it when the
     * block goes away.
     */
    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(mImageReceiver);
        releaseExoVideoPlayer();
    }

    /**
     * Switches to the preview layout and loads getUrl into the image view when it differs from the
     * current load. The remove button clears the shown image, the content URL and imageUri, so
     * getUrl becomes null and the picker returns.
     */
    private void setImagePreviewMode() {
        ImageLoader imageLoader = getImageLoader();
        viewHolder.mPickerLayout.setVisibility(View.GONE);
        viewHolder.mPreviewLayout.setVisibility(View.VISIBLE);

        // Preview Image
        String loadingUri = imageLoader.getLoadingUriForView(viewHolder.mImage);
        String imageUriString = optionalRender(getUrl());
        if (!Strings.isNullOrEmpty(imageUriString) && !imageUriString.equals(loadingUri)) {
            imageLoader.displayImage(imageUriString, viewHolder.mImage, noCacheOptions);
        }

        // Preview Remove Button
        viewHolder.mRemoveBtn.setText(optionalRender(getBlockContent().getRemoveLabel()));
        viewHolder.mRemoveBtn.setOnClickListener(view -> {
            viewHolder.mImage.setImageDrawable(null);
            getBlockContent().setUrl(null);
            imageUri = null;
            setPickerMode();
        });
    }

    /**
     * Besides what image removal does, this also releases the player and drops the thumbnail.
     * isVideoPost stays true, so getVideoInput then sees no thumbnail and yields an empty string.
     */
    private void setVideoPreviewMode() {
        viewHolder.mPickerLayout.setVisibility(View.GONE);
        viewHolder.mPreviewLayout.setVisibility(View.VISIBLE);

        viewHolder.mRemoveBtn.setText(optionalRender(getBlockContent().getRemoveLabel()));
        viewHolder.mRemoveBtn.setOnClickListener(view -> {
            releaseExoVideoPlayer();
            viewHolder.mImage.setImageDrawable(null);
            viewHolder.videoThumbnail = null;
            getBlockContent().setUrl(null);
            imageUri = null;
            setPickerMode();
        });
    }

    /**
     * Applies optional directives: a label colour rendered as a template against rv and parsed by
     * the theme helper, and a horizontal gravity for the remove button. The cast assumes the
     * button's parent is a LinearLayout.
     */
    @Override
    public AttachmentBlockCreator themeBlockView() {
        JsonNode blockDirectives = getBlockDirectives();
        if (blockDirectives.has(THEME_LABEL_COLOR)) {
            viewHolder.mRemoveBtn.setTextColor(themeHelper.parseColor(MustacheHelper.execute(
                    blockDirectives.path(THEME_LABEL_COLOR).asText(), rv)));
        }
        if (blockDirectives.has(THEME_BUTTON_GRAVITY)) {
            String gravity = blockDirectives.path(THEME_BUTTON_GRAVITY).asText();
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) viewHolder.mRemoveBtn.getLayoutParams();
            // "left" shares the default branch, so any unrecognised value such as "start" also
            // gives LEFT.
            switch (gravity) {
                case "left":
                default:
                    params.gravity = Gravity.LEFT;
                    break;
                case "center":
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "right":
                    params.gravity = Gravity.RIGHT;
                    break;
            }
            viewHolder.mRemoveBtn.setLayoutParams(params);
        }
        return this;
    }

    /**
     * Playback follows block visibility, resuming when the block is visible and pausing when
     * hidden; with no player both are no-ops.
     */
    @Override
    public void onBlockVisible() {
        super.onBlockVisible();
        resumeVideoEventually();
    }

    private void resumeVideoEventually() {
        if (exoVideoPlayer != null) exoVideoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onBlockHidden() {
        super.onBlockHidden();
        pauseVideoEventually();
    }

    private void pauseVideoEventually() {
        if (exoVideoPlayer != null) exoVideoPlayer.setPlayWhenReady(false);
    }

    /**
     * Holds the block's views plus the media state that the creator writes and getInputValue reads
     * when the form is submitted.
     */
    public static class AttachmentViewHolder extends BlockCreator.BlockViewHolder {

        private RelativeLayout mPickerLayout;
        private LinearLayout   mPreviewLayout;
        private RelativeLayout rlGallery;
        private RelativeLayout rlCamera;
        private AppCompatImageView mGalleryIcon;
        private AppCompatImageView mCameraIcon;
        private AppCompatImageView mImage;
        private Button             mRemoveBtn;
        private PlayerView         playerView;

        /**
         * Set by compressVideo on a worker thread or by the camera callback on the main thread. A
         * null value means no video is selected.
         */
        public Bitmap videoThumbnail;
        public Uri    videoUri;
        public boolean isVideoPost;

        public AttachmentViewHolder(ViewGroup blockView) {
            super(blockView);

            mPickerLayout = blockView.findViewById(R.id.rlPicker);
            mPreviewLayout = blockView.findViewById(R.id.llPreview);
            rlGallery = blockView.findViewById(R.id.rlGallery);
            rlCamera = blockView.findViewById(R.id.rlCamera);
            mGalleryIcon = blockView.findViewById(R.id.ivGallery);
            mCameraIcon = blockView.findViewById(R.id.ivCamera);
            mImage = blockView.findViewById(R.id.ivImage);
            mRemoveBtn = blockView.findViewById(R.id.btnRemove);
            playerView = blockView.findViewById(R.id.pvVideo);
        }

        @Override
        protected int getBlockTitleId() {
            return 0;
        }

        /**
         * isVideoPost picks the payload. It is set true by the video paths and false by both image
         * paths.
         */
        @Override
        public Object getInputValue() {
            if (isVideoPost) {
                return getVideoInput();
            }
            else {
                return getImageInput();
            }
        }

        /**
         * Returns an empty string when there is no thumbnail. Otherwise it returns a map with a
         * JPEG thumbnail at quality 60 and a stream over the video file. The reported size scales
         * the longer side to 1200 and keeps the aspect ratio: 480x640 gives 900x1200, 640x480
         * gives 1200x900, and a square goes to the else branch as 1200x1200.
         */
        private Object getVideoInput() {
            if (videoThumbnail == null) {
                return "";
            }

            Map<String, Object> videoInput = new HashMap<>();

            final Bitmap image = videoThumbnail;
            int width = image.getWidth();
            int height = image.getHeight();
            final double aspectRatio = (double) width / height;
            if (height > width) {
                height = 1200;
                width = (int) (aspectRatio * height);
            }
            else {
                width = 1200;
                height = (int) (width / aspectRatio);
            }
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            final byte[] bitmapdata = baos.toByteArray();
            final InputStream imageInputStream = new ByteArrayInputStream(bitmapdata);
            final HashMap<String, Object> thumbnailInput = new HashMap<>();
            thumbnailInput.put("content_type", "image/jpeg");
            thumbnailInput.put("data", imageInputStream);
            final HashMap<String, Integer> thumbnailSize = new HashMap<>();
            thumbnailSize.put("height", height);
            thumbnailSize.put("width", width);
            thumbnailInput.put("size", thumbnailSize);
            videoInput.put("thumbnail", thumbnailInput);

            // The stream is opened before any video key is stored, so a failure to open leaves the
            // map with only the thumbnail entry after logging.
            InputStream videoFileInputStream = null;
            try {
                if (videoUri.getScheme() != null &&
                        videoUri.getScheme().equalsIgnoreCase("content"))
                    //it's a file from the gallery
                {
                    // Gallery selections come as content URIs and must be opened through the
                    // content resolver; compressed or recorded files are plain paths.
                    videoFileInputStream =
                            AttachmentBlockCreator.app.getContentResolver().openInputStream(videoUri);
                }
                else  //it's a file taken directly from video recorder
                {
                    videoFileInputStream = new FileInputStream(videoUri.getPath());
                }
                videoInput.put("data", videoFileInputStream);

                videoInput.put("content_type", "video/mp4");

                // The video entry reports the same scaled dimensions computed for the thumbnail.
                final HashMap<String, Integer> imageSize = new HashMap<>();
                imageSize.put("height", height);
                imageSize.put("width", width);
                videoInput.put("size", imageSize);
            }
            catch (Exception e) {
                Timber.e(e);
            }

            return videoInput;
        }

        /**
         * Returns an empty string when no image is displayed. Otherwise it re-encodes the
         * displayed bitmap as JPEG at quality 60, which assumes the drawable is a BitmapDrawable.
         * Unlike the video thumbnail, the reported size is the bitmap's own width and height.
         */
        private Object getImageInput() {
            if (mImage.getDrawable() == null) {
                return "";
            }

            final Bitmap image = ((BitmapDrawable) mImage.getDrawable()).getBitmap();
            int width = image.getWidth();
            int height = image.getHeight();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            byte[] bitmapdata = bos.toByteArray();
            InputStream imageInputStream = new ByteArrayInputStream(bitmapdata);

            final Map<String, Object> imageInput = new HashMap<>();
            imageInput.put("content_type", "image/jpeg");
            // The "data" and "image_data" keys refer to the same stream object, and the size
            // appears under both the plain and the image-prefixed key names.
            imageInput.put("data", imageInputStream);
            imageInput.put("image_data", imageInputStream);

            final HashMap<String, Integer> imageSize = new HashMap<>();
            imageSize.put("image_height", height);
            imageSize.put("image_width", width);
            imageSize.put("height", height);
            imageSize.put("width", width);
            imageInput.put("size", imageSize);

            return imageInput;
        }
    }
}
