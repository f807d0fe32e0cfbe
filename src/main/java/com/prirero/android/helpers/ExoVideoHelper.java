/*
 * Builds an ExoPlayer that starts playing one video URL. It sets up adaptive track selection
 * driven by a bandwidth meter, then an extractor media source read through a default data source
 * with an app-named user agent. Finally it prepares the player, applies the requested repeat mode
 * and turns on play-when-ready before returning it.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Preconditions;

public class ExoVideoHelper {
    /**
     * Passed into the HTTP user agent; this static is mutable, so a change affects only players
     * created after it.
     */
    public static String APPLICATION_NAME = "PrireRo";

    public static SimpleExoPlayer newSimpleInstance(@NonNull Context context, String videoUrl, int repeatMode) {
        // A null context or URL fails here with a NullPointerException, before any player is
        // created.
        Preconditions.checkNotNull(context, "Context is NULL!");
        Preconditions.checkNotNull(videoUrl, "Video Url is NULL!");
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        SimpleExoPlayer simpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                context, Util.getUserAgent(context, APPLICATION_NAME));
        MediaSource videoSource = new ExtractorMediaSource.Factory(
                dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        // The source is prepared before play-when-ready is set, so playback starts as soon as
        // enough media is buffered.
        simpleExoPlayer.prepare(videoSource);
        simpleExoPlayer.setRepeatMode(repeatMode);
        simpleExoPlayer.setPlayWhenReady(true);
        return simpleExoPlayer;
    }
}
