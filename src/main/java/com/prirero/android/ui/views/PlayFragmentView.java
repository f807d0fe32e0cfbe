/*
 * Wraps a VideoView for MediaPlayerFragment, with playback, seeking, a loading spinner and
 * optional system media controls. The controls work through playerControl, so user pauses and
 * starts update manuallyPaused, while pausePlaying, used when the screen goes away, leaves it
 * unchanged. playUrl starts a new video only when the user has not paused. addVideoViewControllers
 * must run before a touch can show the controls, and backPressed hides them and stops playback.
 */
package com.prirero.android.ui.views;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.prirero.android.R;
import com.prirero.android.fragments.MediaPlayerFragment;
import com.prirero.android.utils.PrireRoLog;

/**
 * The video player of MediaPlayerFragment: a VideoView with the system media controls and a
 * spinner while the video loads. A pause from the controls is remembered as a manual pause, so
 * the player does not start again by itself when the screen comes back.
 */
public class PlayFragmentView {

    protected static final String TAG = PlayFragmentView.class.getSimpleName();

    private final MediaPlayerFragment fragment;
    private final ViewGroup view;
    private final VideoView videoView;
    private final ProgressBar spinner;
    private MediaController mediaController;
    /**
     * True only after a pause from the controls; start from the controls, reStartPlaying and
     * nothing else clear it.
     */
    private boolean manuallyPaused;

    /**
     * The controls act on the video through this wrapper, which notes the user's pauses.
     */
    private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override public void start() {
            manuallyPaused = false;
            videoView.start();
        }
        @Override public void pause() {
            manuallyPaused = true;
            videoView.pause();
        }
        @Override public int getDuration() { return videoView.getDuration(); }
        @Override public int getCurrentPosition() { return videoView.getCurrentPosition(); }
        @Override public void seekTo(int pos) { videoView.seekTo(pos); }
        @Override public boolean isPlaying() { return videoView.isPlaying(); }
        @Override public int getBufferPercentage() { return videoView.getBufferPercentage(); }
        @Override public boolean canPause() { return videoView.canPause(); }
        @Override public boolean canSeekBackward() { return videoView.canSeekBackward(); }
        @Override public boolean canSeekForward() { return videoView.canSeekForward(); }
        @Override public int getAudioSessionId() { return videoView.getAudioSessionId(); }
    };

    public PlayFragmentView(MediaPlayerFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.view = container;
        this.videoView = container.findViewById(R.id.video_view);
        this.spinner = container.findViewById(R.id.spinner);

        // The spinner shown by playUrl is hidden once the video is ready, or on error below.
        videoView.setOnPreparedListener((MediaPlayer mp) -> hideSpinner());
        videoView.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
            PrireRoLog.e(TAG, "Unable to play the video: " + what + "/" + extra);
            hideSpinner();
            // Returning false leaves the error to VideoView's own handling after logging and
            // hiding the spinner.
            return false;
        });
        // Returning false lets the touch go on to the VideoView; without a controller the touch
        // only passes through.
        videoView.setOnTouchListener((v, event) -> {
            if (mediaController != null && !mediaController.isShowing()) {
                mediaController.show();
            }
            return false;
        });
    }

    public View getView() {
        return view;
    }

    public void playUrl(Uri uri, MediaPlayerFragment.FileLocation location) {
        PrireRoLog.v(TAG, "Playing " + location + " video " + uri);
        showSpinner();
        videoView.setVideoURI(uri);
        // A user pause also holds a newly loaded video, which then waits for start from the
        // controls or reStartPlaying.
        if (!manuallyPaused) {
            videoView.start();
        }
    }

    public void addVideoViewControllers() {
        // With no activity, no controller is made, and touches then show nothing.
        if (fragment.getActivity() == null) {
            return;
        }
        mediaController = new MediaController(fragment.getActivity());
        mediaController.setMediaPlayer(playerControl);
        mediaController.setAnchorView(videoView);
    }

    public void removeControllerFromView() {
        if (mediaController != null) {
            mediaController.hide();
            mediaController = null;
        }
    }

    public void showSpinner() {
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpinner() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses for the screen going away; not counted as the user's pause.
     */
    public void pausePlaying() {
        // Pauses only a playing video and leaves manuallyPaused unchanged, so playUrl can still
        // start again.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void reStartPlaying() {
        // Clears the user-pause flag, the same as a start from the controls.
        manuallyPaused = false;
        videoView.start();
    }

    public boolean isManuallyPaused() {
        return manuallyPaused;
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void setCurrentPosition(int position) {
        // A zero or negative position leaves the video where it is, so restoring 0 does not seek.
        if (position > 0) {
            videoView.seekTo(position);
        }
    }

    public void backPressed() {
        removeControllerFromView();
        videoView.stopPlayback();
    }
}
