/*
 * Shows a full-screen camera dialog that takes a photo on tap or records a video on long press,
 * and hands the saved media to CameraDialogCallbacks. The SurfaceHolder callback drives the flow:
 * when the surface changes it starts the live preview (CAPTURE mode) or restores a held photo
 * (PREVIEW mode), and when the surface is destroyed it releases the camera. A photo is decoded,
 * downsampled and rotated on a worker thread, shown for accept or reject, and on accept written as
 * a JPEG with EXIF orientation and inserted into MediaStore. Recording unlocks the camera to a
 * MediaRecorder and runs a countdown; stopping compresses the raw file on the RxJava single
 * thread, registers it, and deletes the raw file. The fields camera, previewStarted, mode,
 * isRecording, isCameraWorking and disableAutoFocus are the state these paths set and check.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Verify;
import com.jakewharton.rxbinding2.view.RxView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.camera.FocusTarget;
import com.prirero.android.fragments.dialogs.OrientationAwareDialogFragment;
import com.prirero.android.helpers.CameraHelper;
import com.prirero.android.helpers.CompressionHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * orientationListener, display, CLIPPING_BACKGROUND, getRotationCompensation and onRotation are
 * used without being declared in this class, so they come from the parent class.
 */
public class CameraDialogFragment extends OrientationAwareDialogFragment {

    /**
     * The reveal keys are read as int pixel coordinates. They centre the circular reveal on open
     * and the conceal on back press, and both must be present for either animation to run.
     */
    public static final String REVEAL_FROM_X_ARG = "FeedCameraDialogFragment#EVENT_X";
    public static final String REVEAL_FROM_Y_ARG = "FeedCameraDialogFragment#EVENT_Y";

    /**
     * Holds a string list in which "image" and "video" are the values checked. An empty list
     * allows both kinds of media.
     */
    public static final String MEDIA_SUPPORTED_TYPES_ARG = "FeedCameraDialogFragment#MEDIA_SUPPORTED_TYPES_ARG";
    /**
     * The value is in seconds. It drives both the on-screen countdown and
     * MediaRecorder.setMaxDuration (multiplied by 1000), and it falls back to 30 when the argument
     * is absent.
     */
    public static final String MAX_VIDEO_RECORDING_LENGTH_ARG = "FeedCameraDialogFragment#MAX_VIDEO_RECORDING_LENGTH";

    /**
     * The duration is in milliseconds and is shared by the opening reveal and the closing conceal
     * animation.
     */
    public static final int REVEAL_CONCEAL_ANIMATION_DURATION = 600;
    /**
     * Besides timing the button rotation, this is the throttleFirst window for capture taps. A
     * second tap within 400 ms of an accepted tap is dropped.
     */
    public static final int ROTATION_ANIMATION_DURATION = 400;

    /**
     * Names the subfolder of the public Pictures directory that accepted photos are written to.
     */
    public static final String DEFAULT_SAVE_DIRECTORY = "PrireRo";
    /**
     * This pattern forms both the photo file names and the MediaStore titles. The time part uses
     * hyphens, so no colons appear in file names.
     */
    public static final String DATE_FORMAT = "yyyy.MM.dd HH-mm-ss";

    /**
     * Names the subfolder of public Pictures that holds both the raw recording and the compressed
     * video.
     */
    public static final String FEED_VIDEO_FOLDER = "PrireRo/VideoFeed";
    public static final String PHOTO_FILE_FORMAT = ".jpg";

    private static final int MAX_VIDEO_RECORDING_LENGTH_SECONDS_DEFAULT = 30;
    private static final String FEED_VIDEO_MIME_TYPE_MP4 = "video/mp4";
    private static final int FOCUS_PRIORITY_MULTIPLIER = 10;
    public static final int THROTTLE_DURATION = 2000;


    private ViewGroup view;
    /**
     * Points to the tap-to-focus indicator added to the root view. It is removed before the next
     * one is added, and it doubles as the autofocus callback.
     */
    private FocusTarget focusTarget;

    private SurfaceView cameraPreviewSurface;
    private LinearLayout recordingCountdownLayout;
    private FrameLayout cameraFrame;
    private TextView videoCountdown;
    private ImageView acceptPreviewButton;
    private ImageView rejectPreviewButton;
    private ProgressBar progressBar;
    private ImageView imagePreview;
    private ImageView captureButton;
    private ImageView switchCameraButton;
    private TextView captureLabel;

    private Camera camera;
    /**
     * Holds the parameter snapshot read when the camera is opened. setCameraParameters mutates it
     * and applies it in one setParameters call.
     */
    private Parameters cameraParameters;
    /**
     * Chosen in setCameraParameters; sets the camcorder profile frame size and the target
     * dimensions for compression.
     */
    private Size optimalVideoSize;
    private CamcorderProfile camcorderProfile;
    /**
     * Holds a CameraInfo facing constant, and the same value is passed to Camera.open as the
     * camera index.
     */
    private int cameraId;
    /**
     * Filled by Camera.getCameraInfo on every open; its facing and orientation feed
     * getRotationAngle and the front-camera photo rotation.
     */
    private CameraInfo cameraInfo = new CameraInfo();

    /**
     * Holds the rotated photo shown in PREVIEW mode, so that a later surface change can keep
     * preview mode. It is cleared when the photo is rejected.
     */
    private Bitmap previewBitmap;
    /**
     * Created from the raw recording before that file is deleted, then passed to onVideoAvailable
     * along with the video Uri.
     */
    private Bitmap videoThumbnail;

    /**
     * Stays null until the first enterCaptureMode. surfaceChanged treats null the same as PREVIEW
     * without a bitmap and enters capture mode.
     */
    private Mode mode;
    /**
     * True only after startPreview succeeded; cleared by stopCameraPreview and releaseCamera.
     * openCamera uses it to decide whether to reopen.
     */
    private boolean previewStarted;
    private TimeInterpolator rotateInterpolator = new AnticipateOvershootInterpolator();
    /**
     * Set while a photo is being taken or a recording is running, so touches on the preview do not
     * start autofocus.
     */
    private boolean disableAutoFocus = false;

    private int maxVideoRecordingLengthSeconds;
    /**
     * True from mediaRecorder.start until stop. While true, back press and capture taps go down
     * the stop-and-dismiss path.
     */
    private boolean isRecording;
    /**
     * Blocks further photo taps while a capture or a recording start is still in progress.
     */
    private boolean isCameraWorking;

    /**
     * These three disposables are kept so the countdown, start and stop streams can be cancelled
     * via the dispose helpers below.
     */
    private Disposable recordingCountdownDisposable;
    private Disposable startRecordVideoTaskDisposable;
    private Disposable stopRecordVideoAndDismissDisposable;

    /**
     * Replaced by the argument list whenever arguments exist, so the empty default applies only
     * without arguments.
     */
    private ArrayList<String> mediaSupportedTypesList = new ArrayList<>();

    private CameraDialogCallbacks cameraDialogCallbacks;
    private MediaRecorder mediaRecorder;
    /**
     * Holds the raw recording path set by prepareVideoRecorder. It is deleted after compression,
     * after a failed stop, or when the fragment pauses mid-recording.
     */
    private File outputMediaVideoFile;


    /**
     * Ties the camera's lifetime to the preview surface: the camera is opened when the surface
     * changes and released when it goes away.
     */
    private SurfaceHolder.Callback cameraSurfaceCallback = new SurfaceHolder.Callback() {

        @Override public void surfaceCreated(SurfaceHolder holder) {
            // Applies the current rotation offset at once, without animation, so the buttons match
            // the device orientation whenever the surface is (re)created.
            captureButton.setRotation(orientationListener.getCurrentRotationOffset());
            switchCameraButton.setRotation(orientationListener.getCurrentRotationOffset());
            rejectPreviewButton.setRotation(orientationListener.getCurrentRotationOffset());
            acceptPreviewButton.setRotation(orientationListener.getCurrentRotationOffset());
        }

        @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (holder.getSurface() != null) {
                // Keeps preview mode when a photo is held. Because mode is already PREVIEW,
                // enterPreviewMode only reassigns previewBitmap.
                if (mode == Mode.PREVIEW && previewBitmap != null) {
                    enterPreviewMode(new Bitmap[]{previewBitmap});
                } else if (mode == Mode.CAPTURE) {
                    // Restarts the preview after surfaceDestroyed released the camera, which also
                    // cleared previewStarted.
                    if (!previewStarted) startCameraPreview();
                } else {
                    // Reached on the first surface (mode null) or in PREVIEW mode with no bitmap.
                    enterCaptureMode();
                }
            }
        }

        @Override public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here means no camera is held while the surface is gone; the next
            // surfaceChanged reopens it.
            releaseCamera();
        }
    };



    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }


    @NonNull
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);

        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stretches the window to fill the screen, to match the full-screen style set in onCreate.
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Uses the passed bitmap as the window background. The key is then removed, so a later
        // onCreateDialog falls back to the primary colour and the bundle stops holding the bitmap.
        if (getArguments() != null && getArguments().get(CLIPPING_BACKGROUND) != null) {
            bottomSheetDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) getArguments().get(CLIPPING_BACKGROUND)));
            getArguments().remove(CLIPPING_BACKGROUND);
        } else {
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Themer.getColorPrimary()));
        }

        // Consumes the back key. While recording it stops and saves the video before dismissing;
        // otherwise it conceals toward the reveal origin.
        bottomSheetDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(isRecording) {
                    stopRecordVideoAndDismiss();
                } else {
                    dismissWithAnimation(true);
                }
                return true;
            }
            return false;
        });

        return bottomSheetDialog;
    }



    /**
     * A video result calls this field directly, so it must be set before a recording finishes. The
     * photo path skips the call when the field is null.
     */
    public void setCameraDialogCallbacks(CameraDialogCallbacks cameraDialogCallbacks){
        this.cameraDialogCallbacks = cameraDialogCallbacks;
    }




    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns container when container is non-null and the
        // inflated layout otherwise. Focus targets are added to whichever view that is, and its
        // measurements are read from it.
        view = (ViewGroup) inflater.inflate(R.layout.fragment_feed_camera, container, true);

        // Every opening starts on the back camera; switchCameras flips this later.
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraPreviewSurface = view.findViewById(R.id.cameraView);
        cameraFrame = view.findViewById(R.id.cameraPreviewFrame);
        recordingCountdownLayout = view.findViewById(R.id.llRecordingCountdown);
        videoCountdown = recordingCountdownLayout.findViewById(R.id.tvCountdown);
        acceptPreviewButton = view.findViewById(R.id.btnAcceptPreview);
        rejectPreviewButton = view.findViewById(R.id.btnRejectPreview);
        progressBar = view.findViewById(R.id.progressBar);

        // Tints the indeterminate spinner with the theme's primary colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_IN);

        cameraPreviewSurface.getHolder().addCallback(cameraSurfaceCallback);
        // Platforms before API 11 need this surface type for camera preview; newer ones ignore the
        // call.
        cameraPreviewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        imagePreview = view.findViewById(R.id.imagePreview);
        captureButton = view.findViewById(R.id.btnCapture);
        captureLabel = view.findViewById(R.id.tvCaptureLabel);
        switchCameraButton = view.findViewById(R.id.btnSwitchCameras);


        if (getArguments() != null) {

            if (getArguments().get(REVEAL_FROM_X_ARG) != null && getArguments().get(REVEAL_FROM_Y_ARG
            ) != null) {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {


                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                            int oldTop, int oldRight, int oldBottom) {
                        // Removing the listener first makes the reveal run once, on the first
                        // layout, when the measured size is known.
                        v.removeOnLayoutChangeListener(this);

                        int cx = getArguments().getInt(REVEAL_FROM_X_ARG);
                        int cy = getArguments().getInt(REVEAL_FROM_Y_ARG);

                        // Uses the view diagonal as the radius so the circle covers the view from
                        // any origin. For example, 1080×1920 gives sqrt(1080² + 1920²) ≈ 2203.
                        float finalRadius = (float) Math.sqrt(
                                view.getMeasuredWidth() * view.getMeasuredWidth() + view.getMeasuredHeight() * view.getMeasuredHeight());

                        Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius)
                                .setDuration(REVEAL_CONCEAL_ANIMATION_DURATION);
                        anim.setInterpolator(new AccelerateInterpolator());
                        anim.start();
                    }
                });
            }

            maxVideoRecordingLengthSeconds = getArguments()
                    .getInt(MAX_VIDEO_RECORDING_LENGTH_ARG, MAX_VIDEO_RECORDING_LENGTH_SECONDS_DEFAULT);
            mediaSupportedTypesList = getArguments().getStringArrayList(MEDIA_SUPPORTED_TYPES_ARG);
        }


        initListeners();

        return view;
    }




    private void takeCameraPictureTask() {
        // The rotation offset is frozen at shutter time. The front-camera rotation below and the
        // EXIF orientation on save both read it.
        orientationListener.saveRotationOffset();
        disableAutoFocus = true;
        isCameraWorking = true;

        // Only the JPEG callback is given. The byte array is decoded on a new thread so the main
        // thread is not blocked.
        camera.takePicture(null, null, null, (data, cam) -> {
            new Thread(() -> {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // A bounds-only decode reads the image dimensions without allocating pixels.
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);

                // Comparing longer with longer and shorter with shorter makes the scale
                // independent of whether the photo or the view is landscape.
                int bitmapLongerSide = bitmapOptions.outWidth > bitmapOptions.outHeight ? bitmapOptions.outWidth
                        : bitmapOptions.outHeight;
                int bitmapShorterSide = bitmapOptions.outWidth > bitmapOptions.outHeight ? bitmapOptions.outHeight
                        : bitmapOptions.outWidth;

                int viewLongerSide = view.getMeasuredWidth() > view.getMeasuredHeight() ? view.getMeasuredWidth()
                        : view.getMeasuredHeight();
                int viewShorterSide = view.getMeasuredWidth() > view.getMeasuredHeight() ? view.getMeasuredHeight()
                        : view.getMeasuredWidth();

                // Integer division gives the downsample factor. A 4032×3024 photo in a 1920×1080
                // view gives min(2, 2) = 2, so decoding yields 2016×1512. A photo smaller than the
                // view gives 0, which the decoder treats as 1.
                int scale = Math.min(bitmapLongerSide / viewLongerSide, bitmapShorterSide / viewShorterSide);
                bitmapOptions.inJustDecodeBounds = false;
                bitmapOptions.inSampleSize = scale;

                Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
                Matrix matrix = new Matrix();

                int rotation = getRotationAngle();
                // For the front camera, 180° is added when the saved offset minus the display
                // rotation is 0 or 180, and 0° otherwise, modulo 360.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (rotation + (orientationListener.getSavedRotationOffset() - display.getRotation() != 0 && orientationListener
                            .getSavedRotationOffset() - display.getRotation() != 180 ? 0 : 180)) % 360;
                    matrix.postScale(-1, 1);
                }

                matrix.setRotate(rotation);

                Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix,
                        true);

                // createBitmap can return the source itself when nothing changes, so the original
                // is recycled only when a distinct copy was made.
                if (!original.equals(rotated)) {
                    original.recycle();
                }

                // Flags, views and mode are only touched on the main thread, so the result is
                // posted back to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    disableAutoFocus = false;
                    progressBar.setVisibility(View.GONE);
                    isCameraWorking = false;
                    enterPreviewMode(new Bitmap[]{rotated});
                });
            }).start();
        });
    }


    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    private void initListeners() {
        // Only unlocked capture mode reacts to touches. Returning false leaves the touch
        // unconsumed, and every action, not only ACTION_DOWN, reaches focusAtTouchEvent.
        cameraPreviewSurface.setOnTouchListener((v, event) -> {
            if (!disableAutoFocus && mode == Mode.CAPTURE) {
                focusAtTouchEvent(event);
            }
            return false;
        });

        // Takes the first tap in each 400 ms window, and the subscription ends when the button
        // detaches.
        RxView.clicks(captureButton)
                .takeUntil(RxView.detaches(captureButton))
                .throttleFirst(ROTATION_ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                .subscribe(click -> {
                    // While recording, a tap cancels the countdown first so it cannot trigger a
                    // second stop, then stops, compresses and dismisses.
                    if(isRecording) {
                        disposeRecordingCountdown();
                        stopRecordVideoAndDismiss();
                    } else {
                        // Returning here also skips showProgressBar, so an ignored tap leaves the
                        // controls visible.
                        if(isCameraWorking || !canTakePictures() || camera == null) {
                            return;
                        }
                        takeCameraPictureTask();
                    }
                    // After either a photo or a stop, the controls are hidden and the spinner
                    // shown until decoding or compression ends.
                    showProgressBar();
                });

        // Long-press recording and the capture label exist only when video is allowed.
        if(canTakeVideos()) {
            showCaptureLabel();

            RxView.longClicks(captureButton)
                    .subscribe(click -> {
                        if(!isRecording) {
                            orientationListener.saveRotationOffset();
                            disableAutoFocus = true;
                            isCameraWorking = true;
                            animateViews(View.GONE, switchCameraButton, captureLabel);
                            // startRecordVideo runs on the RxJava single thread.
                            // stopRecordVideoAndDismiss uses that same thread, so a stop cannot
                            // overtake a start that is still preparing.
                            startRecordVideoTaskDisposable = Observable.fromCallable(() -> startRecordVideo())
                                    .subscribeOn(Schedulers.single())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(b -> {
                                        // On failure the flags and controls are restored. The
                                        // switch button returns only with two or more cameras,
                                        // matching enterCaptureMode.
                                        if (!b) {
                                            disableAutoFocus = false;
                                            isCameraWorking = false;
                                            animateViews(View.VISIBLE, captureLabel);
                                            if (Camera.getNumberOfCameras() >= 2) {
                                                animateViews(View.VISIBLE, switchCameraButton);
                                            }
                                            return;
                                        }
                                        updateCaptureButtonBackground(true);
                                        setCountDownTextValue();
                                        startRecordingCountdown();
                                    }, Timber::e);
                        }
                    });
        }

    }


    private void showProgressBar() {
        // The black background covers the preview area while the spinner shows and every capture
        // control is hidden.
        cameraPreviewSurface.setBackgroundColor(Color.BLACK);
        progressBar.setVisibility(View.VISIBLE);
        animateViews(View.GONE, captureButton, switchCameraButton, captureLabel, recordingCountdownLayout);
    }


    private void showCaptureLabel() {
        captureLabel.setVisibility(View.VISIBLE);
    }


    private void hideRecordingCountdown() {
        recordingCountdownLayout.setVisibility(View.GONE);
    }


    private void updateCaptureButtonBackground(boolean isRecording) {
        if(isRecording) {
            captureButton.setImageResource(R.drawable.button_recording_camera);
        } else {
            captureButton.setImageResource(R.drawable.button_camera);
        }
    }


    private void startRecordingCountdown() {
        // interval emits 0, 1, 2… once a second, and take caps it at N values, which map to N down
        // to 1. For N = 30, ticks at 1 to 30 s show 30 down to 1.
        recordingCountdownDisposable =
                Observable.interval(1, TimeUnit.SECONDS).take(maxVideoRecordingLengthSeconds)
                        .map(v -> maxVideoRecordingLengthSeconds - v)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(v -> {
                            videoCountdown.setText(DateUtils.formatElapsedTime(v));
                            // 1 is the last value take lets through, so the final tick, about N
                            // seconds after start, stops the recording.
                            if(v == 1) {
                                showProgressBar(); //Once video is stopped, a progress bar is displayed before compressing video
                                stopRecordVideoAndDismiss();
                            }
                        }, Timber::e);
        animateViews(View.VISIBLE, recordingCountdownLayout);
    }


    private void setCountDownTextValue() {
        // Throws VerifyException below 1, because take(0) would emit nothing and the countdown
        // would never stop the recording.
        Verify.verify(maxVideoRecordingLengthSeconds >= 1, "Video max recording seconds less than one second!");
        // formatElapsedTime renders seconds as minutes and seconds, for example 30 becomes
        // "00:30".
        videoCountdown.setText(DateUtils.formatElapsedTime(maxVideoRecordingLengthSeconds));
    }


    private boolean startRecordVideo() {
        boolean success = true;

        // A failed prepare, including its early returns that leave the recorder allocated, is
        // cleaned up here. releaseMediaRecorder also relocks the camera.
        if (prepareVideoRecorder()) {
            mediaRecorder.start();
            isRecording = true;
        } else {
            releaseMediaRecorder();
            success = false;
        }

        return success;
    }


    /**
     * Stops recording and compresses the video off the main thread, then dismisses the dialog.
     */
    private void stopRecordVideoAndDismiss() {
        // RxJava 2 fromCallable signals NullPointerException when the callable returns null. A
        // missing raw file therefore takes the error branch and dismisses without calling
        // onVideoAvailable.
        stopRecordVideoAndDismissDisposable = Observable.fromCallable(() -> stopRecordAndCompressVideo())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoUri -> {
                    // The thumbnail was set on the worker thread during compression, before this
                    // main-thread emission.
                    cameraDialogCallbacks.onVideoAvailable(videoUri, videoThumbnail);
                }, e -> {
                    Timber.e(e);
                    updateCaptureButtonBackground(false);
                    dismissWithAnimation(false);
                }, () -> {
                    updateCaptureButtonBackground(false);
                    dismissWithAnimation(false);
                });
    }


    @Nullable
    private Uri stopRecordAndCompressVideo() {
        try {
            // stop throws when no valid data was recorded, for example right after start. The raw
            // file is then deleted, so compression returns null.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Timber.d("RuntimeException: stop() is called immediately after start()");
            deleteNonCompressedVideoFile();
        }

        // releaseMediaRecorder also relocks the camera when one is present.
        releaseMediaRecorder(); // release the MediaRecorder object.

        if(camera != null) {
            camera.lock();
        }

        isRecording = false;

        // The camera is freed here because every outcome of this path dismisses the dialog.
        releaseCamera();

        return compressVideoAndRemoveOriginalOne();
    }


    @Nullable
    private Uri compressVideoAndRemoveOriginalOne() {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FEED_VIDEO_FOLDER);

        // A missing file, for example one deleted after a failed stop, yields null, which the
        // caller turns into an error and a plain dismiss.
        if (!outputMediaVideoFile.exists()) return null;

        // Compresses into the same folder at the chosen video size and returns the new file's
        // path.
        final String compressedVideoPath = CompressionHelper
                .compressVideo(PrireRoApplication.getInstance(), outputMediaVideoFile.getPath(), mediaStorageDir.getPath(),
                        optimalVideoSize.width, optimalVideoSize.height);

        // The thumbnail is taken from the raw file, which is deleted at the end of this method.
        videoThumbnail = getVideoThumbnail(outputMediaVideoFile);
        ContentValues contentValues = new ContentValues();

        // The title uses the default-locale date pattern. The raw file name uses a separate
        // US-locale timestamp.
        final String imageFileName = new SimpleDateFormat(DATE_FORMAT)
                .format(new Date());
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Video.Media.TITLE, imageFileName);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, FEED_VIDEO_MIME_TYPE_MP4);
        contentValues.put(MediaStore.Video.Media.DATA, compressedVideoPath);

        PrireRoApplication.getInstance().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

        deleteNonCompressedVideoFile();
        // The Uri is parsed from the plain path, so it has no scheme. The Uri returned by insert
        // is not used.
        return Uri.parse(compressedVideoPath);
    }


    /**
     * Called only after a recording was prepared, so outputMediaVideoFile is set. Returns false
     * when the file is already gone.
     */
    private boolean deleteNonCompressedVideoFile() {
        boolean deletedSuccess = false;
        if (outputMediaVideoFile.exists()) {
            deletedSuccess = outputMediaVideoFile.delete();
        }
        return deletedSuccess;
    }


    private Bitmap getVideoThumbnail(File videoFile) {
        // MINI_KIND asks for the reduced-size thumbnail; the method returns null when no frame can
        // be extracted.
        return ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Locking the orientation keeps the activity from being recreated on rotation; onRotation
        // turns the buttons instead.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pausing mid-recording discards the raw file with no compression and resets the recording
        // UI and flags.
        if(isRecording) {
            deleteNonCompressedVideoFile();
            resetVideoRecordingLayout();
            isRecording = false;
            disableAutoFocus = false;
            isCameraWorking = false;
        }

        // The recorder goes first, because it holds the unlocked camera; releasing it relocks the
        // camera so releaseCamera can free it.
        releaseMediaRecorder(); // if you are using MediaRecorder, release it first
        releaseCamera(); // release the camera immediately on pause event

        // getActivity can be null once the fragment is detached, so the orientation and keep-on
        // flag are restored only when it exists.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }


    /**
     * Cancels the countdown and restores the idle capture button and label after an interrupted
     * recording.
     */
    private void resetVideoRecordingLayout() {
        disposeRecordingCountdown();
        hideRecordingCountdown();
        updateCaptureButtonBackground(false);
        showCaptureLabel();
    }


    @Override
    public void onRotation(int normalizedRotation) {
        rotateViews(normalizedRotation);
    }



    private void openCamera(int cameraId) {
        // Reopens only when the camera is missing, the preview is not running, or a different
        // camera is requested. An open failure is only logged.
        if (camera == null || !previewStarted || this.cameraId != cameraId) {
            this.cameraId = cameraId;
            try {
                camera = Camera.open(cameraId);
                Camera.getCameraInfo(cameraId, cameraInfo);
                // This snapshot is what setCameraParameters edits. A failed open leaves camera
                // null, so setCameraParameters skips and setPreviewDisplay throws into the
                // caller's catch.
                cameraParameters = camera.getParameters();
            } catch (RuntimeException e) {
                PrireRoLog.e(getClass().getCanonicalName(), "Error while creating camera: " + e.getMessage());
            }
        }
    }



    private void startCameraPreview() {
        // The order is open, configure, attach the surface, start. Any exception leaves
        // previewStarted false.
        openCamera(cameraId);
        setCameraParameters();
        try {
            camera.setPreviewDisplay(cameraPreviewSurface.getHolder());
            camera.startPreview();
            previewStarted = true;
        } catch (Exception e) {
            previewStarted = false;
            PrireRoLog.e(getClass().getCanonicalName(), "Unable to start camera preview: " + e.getMessage());
        }
    }


    private void switchCameras() {
        switch (cameraId) {
            case CameraInfo.CAMERA_FACING_BACK:
                // Back switches to front only if the device reports a front camera. Otherwise the
                // back camera is simply restarted.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    cameraId = CameraInfo.CAMERA_FACING_FRONT;
                }
                break;
            case CameraInfo.CAMERA_FACING_FRONT:
                cameraId = CameraInfo.CAMERA_FACING_BACK;
                break;
        }
        // Stopping and releasing first forces startCameraPreview to open the newly chosen camera.
        stopCameraPreview();
        releaseCamera();
        startCameraPreview();
    }


    private void stopCameraPreview() {
        // A null camera throws NullPointerException here, which is caught and logged.
        try {
            camera.stopPreview();
            previewStarted = false;
        } catch (Exception e) {
            PrireRoLog.e(getClass().getCanonicalName(), "Unable to stop camera preview: " + e.getMessage());
        }
    }


    /**
     * Safe to call repeatedly; it does nothing when no camera is held.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewStarted = false;
        }
    }


    private void setCameraParameters() {
        if (camera != null && (cameraParameters != null)) {
            // getRotationAngle turns display rotation and sensor orientation into the preview
            // display angle.
            int rotationAngle = getRotationAngle();
            camera.setDisplayOrientation(rotationAngle);

            cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            cameraParameters.setPreviewFrameRate(20);

            Point point = new Point();
            display.getSize(point);
            // At 0° or 180° the ratio is width/height, otherwise height/width. A portrait
            // 1080×1920 screen with a 90° sensor gives 1920/1080 ≈ 1.78, matching landscape camera
            // sizes.
            float ratio = rotationAngle == 0 || rotationAngle == 180 ?
                    ((float) point.x / (float) point.y) :
                    ((float) point.y / (float) point.x);

            Size optimalCaptureSize = getOptimalCaptureSize(ratio);
            cameraParameters.setPictureSize(optimalCaptureSize.width, optimalCaptureSize.height);

            // The preview size follows the chosen picture size's ratio, so the preview shows the
            // same framing as the photo.
            ratio = ((float) optimalCaptureSize.width / (float) optimalCaptureSize.height);
            Size optimalPreviewSize = getOptimalPreviewSize(ratio);
            cameraParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

            // Compressing Video when recorded
            optimalVideoSize =
                    getOptimalVideoSize(cameraPreviewSurface.getWidth(), cameraPreviewSurface.getHeight());
            initCamcorderProfile(optimalVideoSize);

            double cameraPreviewAspectRatio = (double) optimalPreviewSize.width / (double) optimalPreviewSize.height;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraFrame.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The frame height is the view width times the preview's width/height. A 1080-wide
            // view with a 1920×1080 preview gives 1080 × 1.777… = 1920.
            layoutParams.height = (int) (view.getWidth() * cameraPreviewAspectRatio);
            cameraFrame.setLayoutParams(layoutParams);

            // All edits to cameraParameters reach the camera only through this one call.
            camera.setParameters(cameraParameters);
        }
    }


    private void initCamcorderProfile(Size optimalVideoSize) {
        // Starts from the QUALITY_HIGH profile and overrides only its frame size with the chosen
        // video size.
        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        camcorderProfile.videoFrameWidth = optimalVideoSize.width;
        camcorderProfile.videoFrameHeight = optimalVideoSize.height;
    }


    private void dismissWithAnimation(boolean cameFromX) {

        if (getArguments().get(REVEAL_FROM_X_ARG) != null && getArguments().get(REVEAL_FROM_Y_ARG) != null
                && getView() != null) {
            // true conceals toward the reveal origin, false toward the view centre; the circle
            // shrinks from the view diagonal to 0.
            int cx = cameFromX ? (getArguments().getInt(REVEAL_FROM_X_ARG)) : getView().getMeasuredWidth() / 2;
            int cy = cameFromX ? (getArguments().getInt(REVEAL_FROM_Y_ARG)) : getView().getMeasuredHeight() / 2;

            float finalRadius = (float) Math.sqrt(
                    getView().getMeasuredWidth() * getView().getMeasuredWidth() + getView().getMeasuredHeight() * getView()
                            .getMeasuredHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(getView(), cx, cy, finalRadius, 0)
                    .setDuration(REVEAL_CONCEAL_ANIMATION_DURATION);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Dismissing at animation end keeps the view on screen until the conceal
                    // finishes.
                    dismiss();
                }
            });
            anim.start();
        } else {
            // Dismisses immediately when no reveal origin was given or the view is gone.
            dismiss();
        }

    }


    private void enterCaptureMode() {
        // Does nothing when already in capture mode. The capture label is shown only when video is
        // allowed.
        if (mode != Mode.CAPTURE) {
            startCameraPreview();
            if(canTakeVideos()) {
                animateViews(View.VISIBLE, switchCameraButton, captureButton, captureLabel);
            } else {
                animateViews(View.VISIBLE, switchCameraButton, captureButton);
            }

            animateViews(View.GONE, rejectPreviewButton, acceptPreviewButton);

            // Raises the buttons above their siblings so the preview views do not cover them.
            switchCameraButton.bringToFront();
            captureButton.bringToFront();

            // Clears the black background set by showProgressBar so the live preview shows
            // through.
            cameraPreviewSurface.setBackgroundColor(Color.TRANSPARENT);

            // With a single camera the switch button is hidden and gets no click listener.
            if (Camera.getNumberOfCameras() < 2) {
                switchCameraButton.setVisibility(View.GONE);
            } else {
                switchCameraButton.setOnClickListener(v -> switchCameras());
            }

            mode = Mode.CAPTURE;
        }
    }


    private void animateViews(int viewState, View... views) {
        for (View view : views) {
            // Views already in the target state are skipped so their animation is not replayed.
            if (view.getVisibility() != viewState) {
                view.startAnimation(CameraHelper.createViewStateAnimation(view, viewState));
            }
        }
    }


    // The bitmap is held in a one-element array so the reject listener can clear the shared reference.
    private void enterPreviewMode(Bitmap[] bitmap) {
        // A null entry, for example after a reject, falls back to capture mode.
        if (bitmap[0] == null) {
            enterCaptureMode();
        } else {
            // The latest bitmap is stored even when already in PREVIEW, which is how
            // surfaceChanged keeps preview mode.
            previewBitmap = bitmap[0];
            if (mode != Mode.PREVIEW) {
                // The camera is released while the photo is shown; enterCaptureMode or the next
                // surface change reopens it.
                stopCameraPreview();
                releaseCamera();
                animateViews(View.GONE, switchCameraButton, captureButton);
                animateViews(View.VISIBLE, rejectPreviewButton, acceptPreviewButton);

                acceptPreviewButton.bringToFront();
                rejectPreviewButton.bringToFront();

                // Only the ImageHelper result is displayed. The unscaled bitmap is the one saved
                // on accept.
                Bitmap scaledBitmap = ImageHelper.scaleBitmap(previewBitmap);
                imagePreview.setImageBitmap(scaledBitmap);

                acceptPreviewButton.setOnClickListener(v -> saveImageAndReturnResult(bitmap[0]));
                // Clearing both references stops surfaceChanged from restoring preview mode before
                // the view returns to capture.
                rejectPreviewButton.setOnClickListener(v -> {
                    bitmap[0].recycle();
                    bitmap[0] = null;
                    previewBitmap.recycle();
                    previewBitmap = null;
                    System.gc();
                    imagePreview.setImageBitmap(null);
                    enterCaptureMode();
                });

                mode = Mode.PREVIEW;
            }
        }
    }


    private void focusAtTouchEvent(MotionEvent event) {
        // Cancels any running autofocus and removes the previous indicator before starting a new
        // focus.
        if (camera != null) {
            camera.cancelAutoFocus();
            if (focusTarget != null) {
                view.removeView(focusTarget);
                focusTarget = null;
            }

            Camera.Parameters parameters = camera.getParameters();
            // Tap-to-focus needs FOCUS_MODE_AUTO. Without it the touch only cancels focus and
            // clears the indicator.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                if (!parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                if (parameters.getMaxNumFocusAreas() > 0) {
                    // The area is 75 px on each side of the touch. Actions other than ACTION_DOWN
                    // get the empty rectangle from calculateTapArea.
                    Rect focusRect = calculateTapArea(event, 75);
                    List<Camera.Area> focusList = new ArrayList<>();
                    // 1000 is the highest weight a Camera.Area accepts, in the range 1 to 1000.
                    focusList.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusList);
                }

                try {
                    camera.setParameters(parameters);
                    // Restarts the preview with the new parameters before the focus request.
                    camera.startPreview();

                    focusTarget = animateFocusTarget(new Point((int) event.getX(), (int) event.getY()));

                    // focusTarget is passed as the autofocus callback, so it implements
                    // Camera.AutoFocusCallback.
                    camera.autoFocus(focusTarget);


                } catch (Exception e) {
                    // On failure the indicator just added stays on screen until the next tap
                    // removes it.
                    PrireRoLog.e(getClass().getName(), "Unable to set camera parameters: ", e);
                }
            }
        }
    }


    private void saveImageAndReturnResult(Bitmap bitmap) {
        File savingDirectory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getSaveDirectory());
        // The mkdirs result is ignored; a missing directory surfaces as FileNotFoundException when
        // the stream opens.
        savingDirectory.mkdirs();
        FileOutputStream fos = null;

        try {
            // Names have one-second resolution, so two saves in the same second target the same
            // file.
            final String imageFileName = new SimpleDateFormat(DATE_FORMAT)
                    .format(new Date());

            File imageFile = new File(savingDirectory, imageFileName + PHOTO_FILE_FORMAT);

            fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());

            // Adds the frozen rotation offset to the display rotation in degrees, modulo 360. For
            // example, an offset of 270 with the display at 180° gives 450 % 360 = 90.
            int degreesRotationFromDefault =
                    (orientationListener.getSavedRotationOffset() + CameraHelper.surfaceOrientationToDegrees(display.getRotation())) % 360;
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                    String.valueOf(CameraHelper.degreesToExifOrientation(degreesRotationFromDefault)));
            exifInterface.saveAttributes();

            ContentValues value = new ContentValues();
            // MediaStore receives the same degrees written into the EXIF tag.
            value.put(MediaStore.Images.Media.ORIENTATION, degreesRotationFromDefault);
            value.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            value.put(MediaStore.Images.Media.TITLE, imageFileName);
            value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            value.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());

            // insert returns the content Uri, or null when the insert fails. Either value is
            // forwarded as is.
            Uri savedImageUri = PrireRoApplication.getInstance().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            value);

            if (cameraDialogCallbacks != null) {
                cameraDialogCallbacks.onImageAvailable(savedImageUri);
            }

            // Dismissal happens only on success. After an exception the dialog stays in preview
            // mode.
            dismissWithAnimation(false);

        } catch (FileNotFoundException e) {
            PrireRoLog.e(this.getClass().getName(), "Could not open file: ", e);
        } catch (IOException e) {
            PrireRoLog.e(this.getClass().getName(), "Error while I/O on file: ", e);
        } finally {
            // The stream is closed in finally so it is released even when compress or the EXIF
            // write fails.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    PrireRoLog.e(this.getClass().getName(), "Could not close FileOutputStream: ", e);
                }
            }
        }
    }


    private boolean canTakePictures() {
        // An empty list allows photos; otherwise the exact string "image" must be present.
        return mediaSupportedTypesList.isEmpty() || mediaSupportedTypesList.contains("image");
    }


    private boolean canTakeVideos() {
        // An empty list allows video; otherwise the exact string "video" must be present.
        return mediaSupportedTypesList.isEmpty() || mediaSupportedTypesList.contains("video");
    }


    private FocusTarget animateFocusTarget(Point startPosition) {
        FocusTarget target = new FocusTarget.Animator(getActivity(), startPosition).animate();
        // The indicator is rotated by the compensation for the current offset minus the display
        // rotation in degrees, so it stays upright relative to the device.
        target.setRotation(getRotationCompensation(orientationListener.getCurrentRotationOffset()) - CameraHelper
                .surfaceOrientationToDegrees(display.getRotation()));
        view.addView(target);
        return target;
    }


    private void startFaceDetection() {
    }


    private Rect calculateTapArea(MotionEvent event, @IntRange(from = 1, to = 500) int focusAreaSize) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            Rect rect = new Rect((int) (touchX - focusAreaSize), (int) (touchY - focusAreaSize),
                    (int) (touchX + focusAreaSize), (int) (touchY + focusAreaSize));
            // Maps view pixels into the camera's -1000..1000 area space with integer maths. On a
            // 1080-wide surface, a tap at x = 540 gives left 465 → -139 and right 615 → 138.
            return new Rect(rect.left * 2000 / cameraPreviewSurface.getWidth() - 1000,
                    rect.top * 2000 / cameraPreviewSurface.getHeight() - 1000,
                    rect.right * 2000 / cameraPreviewSurface.getWidth() - 1000,
                    rect.bottom * 2000 / cameraPreviewSurface.getHeight() - 1000);
        } else {
            // Any action other than ACTION_DOWN yields an empty rectangle.
            return new Rect(0, 0, 0, 0);
        }
    }


    private void rotateViews(int normalizedOffset) {
        // All five controls turn to the same offset over 400 ms with an overshoot interpolator.
        captureButton.animate().rotation(normalizedOffset).setDuration(ROTATION_ANIMATION_DURATION).setInterpolator(rotateInterpolator);
        switchCameraButton.animate().rotation(normalizedOffset).setDuration(ROTATION_ANIMATION_DURATION).setInterpolator(rotateInterpolator);
        rejectPreviewButton.animate().rotation(normalizedOffset).setDuration(ROTATION_ANIMATION_DURATION).setInterpolator(rotateInterpolator);
        acceptPreviewButton.animate().rotation(normalizedOffset).setDuration(ROTATION_ANIMATION_DURATION).setInterpolator(rotateInterpolator);
        recordingCountdownLayout.animate().rotation(normalizedOffset).setDuration(ROTATION_ANIMATION_DURATION)
                .setInterpolator(rotateInterpolator);
    }


    private int getRotationAngle() {
        int degrees = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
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

        // The front camera adds the display rotation, then takes 360 minus the result to undo its
        // mirroring. Sensor 270 at display 0 gives 270, then 90. The back camera at sensor 90 and
        // display 0 gives 90.
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }


    private Camera.Size getOptimalPreviewSize(float deviceAspectRatio) {
        List<Camera.Size> sortedSizes = cameraParameters.getSupportedPreviewSizes();
        Size optimalSize = null;
        float minAspectDiff = Float.MAX_VALUE;

        // A null list throws; an empty list falls through and returns null.
        if (sortedSizes == null) {
            throw new RuntimeException("According to docs at least one size must be provided");
        }

        for (Camera.Size size : sortedSizes) {
            // An exact float ratio match returns at once; otherwise the smallest ratio difference
            // wins, and the first size found keeps ties.
            if ((float) size.width / (float) size.height == deviceAspectRatio) {
                return size;
            }

            if (Math.abs(deviceAspectRatio - ((float) size.width) / (float) size.height) < minAspectDiff) {
                minAspectDiff = Math.abs(deviceAspectRatio - ((float) size.width) / (float) size.height);
                optimalSize = size;
            }
        }

        return optimalSize;
    }


    private Camera.Size getOptimalCaptureSize(float deviceAspectRatio) {
        List<Camera.Size> sortedSizes = cameraParameters.getSupportedPictureSizes();
        Size optimalSize = null;
        float minAspectDiff = Float.MAX_VALUE;

        // Same rule as for preview sizes: a null list throws and an empty list returns null.
        if (sortedSizes == null) {
            throw new RuntimeException("According to docs at least one size must be provided");
        }

        for (Camera.Size size : sortedSizes) {
            // Same selection as getOptimalPreviewSize, applied to picture sizes.
            if ((float) size.width / (float) size.height == deviceAspectRatio) {
                return size;
            }

            if (Math.abs(deviceAspectRatio - ((float) size.width) / (float) size.height) < minAspectDiff) {
                minAspectDiff = Math.abs(deviceAspectRatio - ((float) size.width) / (float) size.height);
                optimalSize = size;
            }
        }

        return optimalSize;
    }


    private Size getOptimalVideoSize(int width, int height) {
        List<Size> supportedVideoSizes = cameraParameters.getSupportedVideoSizes();
        List<Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        // A null video-size list means video uses the preview sizes, so those become the
        // candidates.
        if (supportedVideoSizes == null) {
            supportedVideoSizes = supportedPreviewSizes;
        }

        // Try to find a size that matches aspect ratio and size
        for (Size size : supportedVideoSizes) {
            double ratio = (double) size.width / size.height;
            // A 1080×1920 surface gives a ratio of 0.5625, so a 1920×1080 size (1.78) is skipped
            // and the fallback loop picks the result.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Of the sizes within tolerance, the one whose height is nearest the target wins, and
            // it must also be a preview size. Camera.Size equality compares width and height.
            if (Math.abs(size.height - targetHeight) < minDiff && supportedPreviewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The fallback ignores ratio and keeps only nearest height and preview support. It
            // returns null when the two lists share no size.
            minDiff = Double.MAX_VALUE;
            for (Size size : supportedVideoSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff && supportedPreviewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }


    private boolean prepareVideoRecorder() {

        mediaRecorder = new MediaRecorder();

        // Unlocking lets MediaRecorder take the camera. Every exit path ends in
        // releaseMediaRecorder, which locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // The call order, camera then sources then profile then output then prepare, follows
        // MediaRecorder's required setup sequence.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // These early returns leave the recorder allocated; startRecordVideo releases it.
        if(camcorderProfile == null) {
            Timber.w("Camcorder Profile is NULL, has it been initialized?");
            return false;
        }
        mediaRecorder.setProfile(camcorderProfile);
        outputMediaVideoFile = getOutputMediaVideoFile();
        if(outputMediaVideoFile == null) {
            Timber.w("OutputMediaVideoFile is NULL!");
            return false;
        }
        mediaRecorder.setOutputFile(outputMediaVideoFile.getPath());
        // The limit is in milliseconds, so 30 s becomes 30000. The recorder stops on its own at
        // about the time the countdown also stops.
        mediaRecorder.setMaxDuration(maxVideoRecordingLengthSeconds * 1000); //auto stop
        // A fixed 90° hint is written into the file metadata, whatever the camera or display
        // rotation.
        mediaRecorder.setOrientationHint(90);

        try {
            // Either failure releases the recorder, which also relocks the camera, and returns
            // false.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Timber.w("IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Timber.w("IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }


    private File getOutputMediaVideoFile() {
        File mediaFile = null;
        // Returns null when external storage is not mounted or the folder cannot be created.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FEED_VIDEO_FOLDER);
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Timber.w("failed to create directory");
                    return null;
                }
            }

            // The US-locale timestamp gives names shaped like VID_yyyyMMdd_HHmmss.mp4.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }



    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            PrireRoLog.v("DEVLOG", "releaseMediaRecorder");
            // Resetting before release clears the configuration; nulling the field makes later
            // calls do nothing.
            mediaRecorder.reset(); // clear recorder configuration
            mediaRecorder.release();
            mediaRecorder = null;
            if(camera != null) {
                // Relocking returns camera control to this process after the recorder used it.
                camera.lock();
            }
        }
    }


    @NonNull
    private String getSaveDirectory() {
        return DEFAULT_SAVE_DIRECTORY;
    }


    private void disposeRecordingCountdown() {
        // Each dispose helper is null-safe, so it may run before its stream was ever created.
        if(recordingCountdownDisposable != null) {
            recordingCountdownDisposable.dispose();
        }
    }


    private void disposeStartRecordVideoTask() {
        if(startRecordVideoTaskDisposable != null) {
            startRecordVideoTaskDisposable.dispose();
        }
    }


    private void disposeStopRecordVideoTask() {
        if(stopRecordVideoAndDismissDisposable != null) {
            stopRecordVideoAndDismissDisposable.dispose();
        }
    }



    /**
     * CAPTURE shows the live preview with capture controls; PREVIEW shows the taken photo with
     * accept and reject.
     */
    private enum Mode {
        CAPTURE,
        PREVIEW
    }
}
