// Stand-in for toro (not served; a renderer): called members only.
package im.ene.toro.exoplayer;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/**
 * Binds one player to the row's PlayerView and forwards play/pause/volume to it.
 */
public class ExoPlayerViewHelper {

    private final ToroPlayer player;
    private final Uri uri;
    private final List<Playable.EventListener> listeners = new ArrayList<>();
    private SimpleExoPlayer exoPlayer;
    private PlaybackInfo playbackInfo = new PlaybackInfo();

    private final SimpleExoPlayer.StateListener stateListener = new SimpleExoPlayer.StateListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            for (Playable.EventListener l : new ArrayList<>(listeners)) {
                l.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    };

    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onRenderedFirstFrame() {
            for (Playable.EventListener l : new ArrayList<>(listeners)) {
                l.onRenderedFirstFrame();
            }
        }
    };

    public ExoPlayerViewHelper(ToroPlayer player, Uri uri) {
        this.player = player;
        this.uri = uri;
    }

    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (playbackInfo != null) {
            this.playbackInfo = playbackInfo;
        }
        if (exoPlayer == null) {
            View view = player.getPlayerView();
            exoPlayer = ExoPlayerFactory.newSimpleInstance(view.getContext(),
                    new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
            exoPlayer.addStateListener(stateListener);
            exoPlayer.addVideoListener(videoListener);
            exoPlayer.prepare(new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(view.getContext(),
                    Util.getUserAgent(view.getContext(), "toro"))).createMediaSource(uri));
            // Only the saved position is restored and the resume window goes unused, whereas toro
            // seeks to the saved window as well as the position.
            exoPlayer.seekTo(this.playbackInfo.getResumePosition());
            if (view instanceof PlayerView) {
                ((PlayerView) view).setPlayer(exoPlayer);
            }
        }
    }

    public void play() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    public void setVolume(float volume) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        if (exoPlayer != null) {
            // Only the position is refreshed here, whereas toro also records the player's current
            // window index.
            playbackInfo.setResumePosition(exoPlayer.getCurrentPosition());
        }
        return playbackInfo;
    }

    public void addEventListener(Playable.EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(Playable.EventListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        if (exoPlayer != null) {
            getLatestPlaybackInfo();
            View view = player.getPlayerView();
            if (view instanceof PlayerView) {
                ((PlayerView) view).setPlayer(null);
            }
            exoPlayer.release();
            exoPlayer = null;
        }
        listeners.clear();
    }
}
