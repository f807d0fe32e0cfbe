/*
 * A FrameLayout that builds a video player around a VideoView with its own overlay:
 * play/pause/replay, ten-second skip buttons, a buffer bar, a played-progress bar and a
 * remaining-time label. setVideoPath loads the source, or, when offline, waits on a connectivity
 * receiver and retries. Once the media is prepared, the overlay becomes usable. play, pause and
 * onPlaybackFinished move the shared state field between PLAYING, PAUSED and FINISHED and notify
 * the listener. A main-looper Handler runs two jobs: a 500 ms progress loop and a delayed fade-out
 * of the controls.
 */
package com.prirero.android.ui.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.receivers.ConnectivityChangedReceiver;

public class MediaVideoPlayer extends FrameLayout {
    private Drawable thumbnailDrawable;
    private ImageView thumbnailImage;

    private ViewGroup controlsLayout, playPauseRepeatLayout, forwardControlLayout, replayControlLayout, seekbarLayout;

    private ImageView playPauseRepeatButton;
    private ProgressBar progressBar;
    private View bufferBar;
    private VideoView videoView;

    /**
     * Starts as PAUSED in init; play, pause and onPlaybackFinished set it, and the replay button
     * also returns FINISHED to PAUSED.
     */
    private State state;

    /**
     * Delays in milliseconds before the controls fade out: the longer one follows showControls,
     * the shorter one follows a play, pause or seek.
     */
    private int defaultHideDelay = 3500;
    private int hideOnStateChangeDelay = 1500;

    /**
     * Fade length in milliseconds; showControls adds it to defaultHideDelay, so the fade-out
     * starts 3500 + 400 = 3900 ms after the controls are shown.
     */
    private int fadeDuration = 400;

    /**
     * Set to true only by the prepared listener; until then showControls does nothing and both
     * skip buttons ignore clicks.
     */
    private boolean videoPrepared;
    /**
     * Length in milliseconds reported by the MediaPlayer once prepared; it is the divisor for the
     * played-bar width and the base of the remaining time.
     */
    private int videoDuration;

    /**
     * Kept so the connectivity receiver can call setVideoPath again with the same path once the
     * network returns.
     */
    private String videoPath;

    /**
     * Bound to the main looper, so both runnables run on the UI thread, where the views may be
     * changed.
     */
    private Handler handler;

    /**
     * Stored as fields so the same instance can be cancelled with removeCallbacks before it is
     * posted again.
     */
    private Runnable hideControlsRunnable = () -> hideControls();
    private Runnable updateCurrentProgressRunnable = () -> updateCurrentProgress();


    public enum State {
        PLAYING, PAUSED, FINISHED
    }

    /**
     * Notified from play, pause and onPlaybackFinished; the replay button's change from FINISHED
     * to PAUSED does not call it.
     */
    public interface MediaVideoPlayerCallbacks {
        void onStateChanged(State state);
    }

    private MediaVideoPlayerCallbacks listener;

    public MediaVideoPlayer(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public MediaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public MediaVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public MediaVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the layout into this view and looks up the children by id. It then wires the touch,
     * skip and play/pause handlers and styles the time label and the played bar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.layout_media_video_player, this);
        state = State.PAUSED;

        handler = new Handler(Looper.getMainLooper());

        videoView = findViewById(R.id.playerSurface);

        thumbnailImage = findViewById(R.id.thumbnailImage);
        controlsLayout = findViewById(R.id.controlsLayout);
        playPauseRepeatLayout = (ViewGroup) findViewById(R.id.playPauseRepeatControl);

        playPauseRepeatButton = findViewById(R.id.playPauseRepeatImage);
        forwardControlLayout = (ViewGroup) findViewById(R.id.forwardControl);
        replayControlLayout = (ViewGroup) findViewById(R.id.replayControl);
        progressBar = findViewById(R.id.progressBar);

        seekbarLayout = (ViewGroup) findViewById(R.id.seekbarLayout);
        bufferBar = findViewById(R.id.bufferBar);
        videoProgressBar = findViewById(R.id.videoProgressBar);
        timeText = findViewById(R.id.timeText);

        // Returning false leaves the touch unconsumed, so the VideoView still handles it after the
        // controls are shown.
        videoView.setOnTouchListener((view, motionEvent) -> {
            showControls();
            return false;
        });

        // The VideoView gets a MediaController whose visibility is GONE, so this view's own
        // overlay is what the user sees.
        MediaController mediaController = new MediaController(getContext());
        mediaController.setVisibility(GONE);
        videoView.setMediaController(mediaController);
        playPauseRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

        // Skips back ten seconds, clamped at zero: at 7000 ms the target is 7000 - 10000 = -3000,
        // so it seeks to 0. From FINISHED, stepping back also leaves that state. The button then
        // shows play, the thumbnail hides and forward is re-enabled.
        replayControlLayout.setOnClickListener(view -> {
            if (videoView != null && videoPrepared) {
                int position = videoView.getCurrentPosition();
                position -= 10000;
                if (position < 0) position = 0;

                onChangedPosition(position);

                if (state == State.FINISHED) {
                    playPauseRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    thumbnailImage.setVisibility(GONE);

                    state = State.PAUSED;

                    forwardControlLayout.setEnabled(true);
                    forwardControlLayout.setAlpha(1);
                }
            }
        });

        // Skips ahead ten seconds; past the end it clamps to the duration and first runs
        // onPlaybackFinished. With a 60000 ms video at 55000 ms, 65000 becomes 60000, and the
        // player is FINISHED before the seek.
        forwardControlLayout.setOnClickListener(view -> {
            if (videoView != null && videoPrepared) {
                int position = videoView.getCurrentPosition();
                position += 10000;
                if (position > videoDuration) {
                    position = videoDuration;
                    onPlaybackFinished();
                }

                onChangedPosition(position);
            }
        });

        playPauseRepeatLayout.setOnClickListener(playPauseRepeatClickListener);

        // The tag shape is tinted black and given alpha 38 of 255, about 15 percent opacity, as
        // the backing of the time label.
        Drawable tagBackground = getContext().getResources().getDrawable(R.drawable.shape_tag);
        tagBackground.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        tagBackground.setAlpha(38);
        timeText.setBackground(tagBackground);

        JsonNode defaultDirectives = ThemeHelper.getInstance().getEventTheme().getDefault();
        Themer.themeBackgroundView("navigation_bar", videoProgressBar, defaultDirectives);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        showControls();
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Its width in pixels, as a fraction of the VideoView's width, shows how much has played; init
     * looks up both of these fields.
     */
    private View videoProgressBar;
    private TextView timeText;

    private View.OnClickListener playPauseRepeatClickListener = view -> {
        switch (state) {
            case FINISHED:
                // rewind to the start, then fall through to play
                videoView.seekTo(0);
            case PAUSED:
                play();
                break;
            case PLAYING:
                pause();
                break;
        }
    };

    /**
     * Seeks, snaps the played bar to the new fraction at once, restarts the progress loop and
     * schedules the short hide; it does nothing before preparation.
     */
    private void onChangedPosition(int position) {
        if (videoView != null && videoPrepared) {
            updateTimeText();

            videoView.seekTo(position);
            ViewGroup.LayoutParams params = videoProgressBar.getLayoutParams();
            // The 1f makes the division floating-point: a 1080 px view at 30000 of 60000 ms gives
            // 540 px, where integer division would give 0 until the end.
            params.width = (int) (videoView.getWidth() * (videoView.getCurrentPosition() * 1f / videoDuration));
            videoProgressBar.setLayoutParams(params);

            // Removing before posting keeps a second progress loop from running beside one that is
            // already pending.
            handler.removeCallbacks(updateCurrentProgressRunnable);
            handler.post(updateCurrentProgressRunnable);

            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, hideOnStateChangeDelay);
        }
    }

    public void setListener(MediaVideoPlayerCallbacks listener) {
        this.listener = listener;
    }

    public void setThumbnail(Drawable thumbnail) {
        this.thumbnailDrawable = thumbnail;
        showThumbnail();
    }

    /**
     * Shows the loading spinner in both branches. Offline, it only registers connectivityReceiver,
     * whose callback calls this method again. Online, it attaches the error, completion and
     * prepared listeners before handing the path to the VideoView.
     */
    public void setVideoPath(String videoPath) {
        progressBar.setVisibility(VISIBLE);
        this.videoPath = videoPath;

        if (!NetworkHelper.isOnline() && getContext() != null) {
            getContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
                // Errors end playback like completion does; one before preparation also ends the
                // loading spinner, which otherwise only preparation hides.
                progressBar.setVisibility(GONE);
                onPlaybackFinished();
                return true;
            });

            videoView.setOnCompletionListener(mediaPlayer -> onPlaybackFinished());
            videoView.setOnPreparedListener(mediaPlayer -> {
                // Preparation enables the skip buttons and showControls, records the duration and
                // reveals the seek bar.
                videoPrepared = true;

                mediaPlayer.setOnBufferingUpdateListener((bufferingPlayer, percent) -> {
                    ViewGroup.LayoutParams params = bufferBar.getLayoutParams();
                    // The buffered width is that percent of the view width: 25 percent of 1080 px
                    // gives 270 px.
                    params.width = videoView.getWidth() * percent / 100;
                    bufferBar.setLayoutParams(params);
                });

                // Call-state listening is attached only when DeviceHelper.isMarshmallow() returns
                // true.
                if (DeviceHelper.isMarshmallow()) {
                    TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }

                videoDuration = mediaPlayer.getDuration();
                updateTimeText();

                seekbarLayout.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);

                showControls();
            });

            videoView.setVideoPath(videoPath);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTimeText() {
        // Shows remaining, not elapsed, time as m:ss. With 125000 ms total at 20000 ms, 105000 ms
        // remain: 105 / 60 gives 1 minute and 105 % 60 gives 45 seconds, so "1:45"; 5 seconds
        // would be padded to "05".
        long minutes = (videoDuration - videoView.getCurrentPosition()) / 1000 / 60;
        long seconds = ((videoDuration - videoView.getCurrentPosition()) / 1000) % 60;
        timeText.setText(String.valueOf(minutes) + ":" + (seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds)));
    }

    /**
     * Fades the controls to full opacity and the time label to 0.6, expands the seek bar and
     * re-arms the hide timer, so repeated calls keep pushing the fade-out back.
     */
    private void showControls() {
        if (videoPrepared) {
            controlsLayout.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);

            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, defaultHideDelay + fadeDuration);

            controlsLayout.animate().alpha(1).setDuration(fadeDuration).withEndAction(() -> controlsLayout.setAlpha(1)).start();
            timeText.animate().alpha(0.6f).setDuration(fadeDuration).withEndAction(() -> timeText.setAlpha(0.6f)).start();

            expandSeekBar();
        }
    }

    /**
     * Both views become GONE only in the end actions, after the fade; showControls sets them
     * VISIBLE again before fading in.
     */
    private void hideControls() {
        controlsLayout.animate().alpha(0).setDuration(fadeDuration).withEndAction(() -> {
            controlsLayout.setAlpha(0);
            controlsLayout.setVisibility(GONE);
        }).start();
        timeText.animate().alpha(0).setDuration(fadeDuration).withEndAction(() -> {
            timeText.setAlpha(0);
            timeText.setVisibility(GONE);
        }).start();

        collapseSeekBar();
    }

    /**
     * Both seek-bar animations tween the top padding over 300 ms from its current value, to
     * fromDensity(0) here or fromDensity(2) in collapseSeekBar. A reversal mid-animation therefore
     * starts where the last one stopped.
     */
    private void expandSeekBar() {
        ValueAnimator heightAnimator = ValueAnimator.ofInt(seekbarLayout.getPaddingTop(), (int) DeviceHelper.fromDensity(0)).setDuration(300);
        heightAnimator.addUpdateListener(valueAnimator -> seekbarLayout.setPadding(0, (int) valueAnimator.getAnimatedValue(), 0, 0));
        heightAnimator.start();
    }

    private void collapseSeekBar() {
        ValueAnimator heightAnimator = ValueAnimator.ofInt(seekbarLayout.getPaddingTop(), (int) DeviceHelper.fromDensity(2)).setDuration(300);
        heightAnimator.addUpdateListener(valueAnimator -> seekbarLayout.setPadding(0, (int) valueAnimator.getAnimatedValue(), 0, 0));
        heightAnimator.start();
    }

    private void showThumbnail() {
        if (thumbnailDrawable != null) {
            thumbnailImage.setImageDrawable(thumbnailDrawable);
            thumbnailImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Reached from completion, from playback errors and from the forward button. The button offers
     * replay, forward is disabled and dimmed to half alpha, the controls and thumbnail show, and
     * the progress loop stops.
     */
    private void onPlaybackFinished() {
        state = State.FINISHED;
        playPauseRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_replay));

        forwardControlLayout.setEnabled(false);
        forwardControlLayout.setAlpha(0.5f);

        showControls();
        showThumbnail();

        handler.removeCallbacks(updateCurrentProgressRunnable);

        if (listener != null)
            listener.onStateChanged(State.FINISHED);
    }

    /**
     * Also hides the thumbnail and re-enables forward, which onPlaybackFinished may have disabled.
     */
    public void play() {
        state = State.PLAYING;
        videoView.start();
        playPauseRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

        if (listener != null)
            listener.onStateChanged(State.PLAYING);

        thumbnailImage.setVisibility(GONE);

        forwardControlLayout.setEnabled(true);
        forwardControlLayout.setAlpha(1);

        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, hideOnStateChangeDelay);
        // Starts the 500 ms progress loop; pause(), onPlaybackFinished() and detaching from the
        // window stop it.
        handler.post(updateCurrentProgressRunnable);
    }

    /**
     * Stops the progress loop, but the controls still fade after the short delay.
     */
    public void pause() {
        state = State.PAUSED;
        videoView.pause();
        playPauseRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

        if (listener != null)
            listener.onStateChanged(State.PAUSED);

        forwardControlLayout.setEnabled(true);
        forwardControlLayout.setAlpha(1);

        handler.removeCallbacks(hideControlsRunnable);
        handler.removeCallbacks(updateCurrentProgressRunnable);
        handler.postDelayed(hideControlsRunnable, hideOnStateChangeDelay);
    }

    /**
     * One tick of the progress loop. It animates the played bar over 500 ms toward where playback
     * will be 500 ms later, refreshes the time label and posts itself again. At 29500 of 60000 ms
     * on a 1000 px view, the target is 30000 / 60000 x 1000 = 500 px.
     */
    private void updateCurrentProgress() {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(videoProgressBar.getWidth(),
                (int) (videoView.getWidth() * ((videoView.getCurrentPosition() + 500) * 1f / videoDuration))).setDuration(500);

        widthAnimator.addUpdateListener(animation -> {
            videoProgressBar.getLayoutParams().width = (int) animation.getAnimatedValue();
            videoProgressBar.requestLayout();
        });

        widthAnimator.start();

        updateTimeText();

        handler.postDelayed(updateCurrentProgressRunnable, 500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == State.PLAYING) {
            handler.removeCallbacks(updateCurrentProgressRunnable);
            handler.post(updateCurrentProgressRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(updateCurrentProgressRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Pauses when a call rings; when the call goes idle it only shows the controls, so playback
     * stays paused. Inside this method the int parameter named state shadows the player's state
     * field.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    showControls();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    pause();
                    break;
            }
        }
    };

    /**
     * Unregisters itself before retrying, so setVideoPath can register it again if the device is
     * still offline.
     */
    private ConnectivityChangedReceiver connectivityReceiver = new ConnectivityChangedReceiver(new ConnectivityChangedReceiver.ConnectivityChangeListener() {
        @Override
        public void onConnectedOrIpChanged() {
            if (getContext() != null) {
                getContext().unregisterReceiver(connectivityReceiver);
                setVideoPath(videoPath);
            }
        }
    });
}
