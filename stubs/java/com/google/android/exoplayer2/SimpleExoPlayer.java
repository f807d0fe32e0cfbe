// Stand-in for ExoPlayer (not served; a renderer): called members only.
// No decoder runs: the player keeps its state, and once prepared and asked to play it reports
// ready and a first rendered frame to its listeners.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    /**
     * Told of play/pause and state changes (toro's helper listens here).
     */
    public interface StateListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final TrackSelector trackSelector;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private boolean firstFrameRendered;
    private boolean released;
    private int repeatMode = REPEAT_MODE_OFF;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private long position;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        // Goes straight to STATE_READY with no buffering, unlike ExoPlayer, which loads the source
        // first.
        setState(STATE_READY);
        maybeRenderFirstFrame();
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (StateListener l : new ArrayList<>(stateListeners)) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
        }
        maybeRenderFirstFrame();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        // Changes only through seekTo, unlike ExoPlayer, whose position advances during playback.
        return position;
    }

    @Override
    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void release() {
        released = true;
        playWhenReady = false;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        videoListeners.clear();
        stateListeners.clear();
    }

    public boolean isReleased() {
        return released;
    }

    private void setState(int newState) {
        state = newState;
        for (StateListener l : new ArrayList<>(stateListeners)) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void maybeRenderFirstFrame() {
        if (firstFrameRendered || !playWhenReady || state != STATE_READY || released) {
            return;
        }
        firstFrameRendered = true;
        // Posted, so listeners added right after the player is built still hear of it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoListener l : new ArrayList<>(videoListeners)) {
                    l.onRenderedFirstFrame();
                }
            }
        });
    }
}
