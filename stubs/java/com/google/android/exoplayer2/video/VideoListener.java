// Stand-in for ExoPlayer (not served; a renderer): called members only.
package com.google.android.exoplayer2.video;

public interface VideoListener {

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }
}
