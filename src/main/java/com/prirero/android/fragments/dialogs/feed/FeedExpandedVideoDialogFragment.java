/*
 * Full-screen dialog that loops a video from a URL passed in its arguments, starts it muted and
 * offers two volume icons that toggle the sound. The URL is read in onCreateView. The ExoPlayer is
 * built in onStart and released in onStop, so each visible period gets a new player. The first
 * rendered frame hides the progress bar and applies mute. mute and unMute keep the volumeOn and
 * volumeOff icons mutually exclusive.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.ExoVideoHelper;

public class FeedExpandedVideoDialogFragment extends DialogFragment {

    public static final String ARGS_VIDEO_URL = "videoUrl";

    private PlayerView playerView;
    private ProgressBar progressBar;
    private ImageView volumeOn, volumeOff;
    private SimpleExoPlayer simpleExoPlayer;

    private String videoUrl;

    /**
     * Added to each player in initVideoPlayer and removed in releaseVideoPlayer, so it is detached
     * from every player before that player is released.
     */
    private VideoListener videoListener = new VideoListener() {
        @Override
        public void onRenderedFirstFrame() {
            progressBar.setVisibility(View.GONE);

            // by default, video on this dialog should be muted
            mute();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }
    };

    /**
     * A null URL fails at once with a NullPointerException. The URL is stored in the arguments
     * Bundle so the fragment can read it again after it is recreated.
     */
    public static FeedExpandedVideoDialogFragment newInstance(@NonNull String videoUrl) {
        Preconditions.checkNotNull(videoUrl, "Video url is NULL!");

        FeedExpandedVideoDialogFragment dialogFragment = new FeedExpandedVideoDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_VIDEO_URL, videoUrl);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_feed_video_fullscreen, container, true);
        progressBar = view.findViewById(R.id.progressBar);
        // The arguments come from newInstance; a fragment built without them gets null from
        // getArguments and throws here.
        videoUrl = getArguments().getString(ARGS_VIDEO_URL);
        playerView = view.findViewById(R.id.pvFullScreen);

        volumeOn = view.findViewById(R.id.volumeOn);
        volumeOff = view.findViewById(R.id.volumeOff);

        initListeners();

        return view;
    }

    private void initListeners() {
        // Tapping the visible volumeOn icon mutes and tapping volumeOff unmutes; each call swaps
        // which icon is shown.
        volumeOn.setOnClickListener(v -> mute());

        volumeOff.setOnClickListener(v -> unMute());
    }

    private void mute() {
        // The player exists only between onStart and onStop, so outside that window only the icons
        // change.
        if(simpleExoPlayer != null) {
            simpleExoPlayer.setVolume(0f);
        }

        volumeOn.setVisibility(View.GONE);
        volumeOff.setVisibility(View.VISIBLE);
    }

    private void unMute() {
        if(simpleExoPlayer != null) {
            simpleExoPlayer.setVolume(1f);
        }

        volumeOn.setVisibility(View.VISIBLE);
        volumeOff.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        initVideoPlayer();
    }

    private void initVideoPlayer() {
        // REPEAT_MODE_ONE makes the player loop the single video.
        simpleExoPlayer = ExoVideoHelper.newSimpleInstance(getContext(), videoUrl, Player.REPEAT_MODE_ONE);
        simpleExoPlayer.addVideoListener(videoListener);
        playerView.setPlayer(simpleExoPlayer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released on every stop, and a new one is built on the next onStart.
        releaseVideoPlayer();
    }

    /**
     * Expects initVideoPlayer to have run first, because simpleExoPlayer is used here without a
     * null check.
     */
    public void releaseVideoPlayer() {
        simpleExoPlayer.removeVideoListener(videoListener);
        simpleExoPlayer.release();
    }
}
