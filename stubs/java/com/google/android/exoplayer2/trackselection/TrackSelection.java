// Stand-in for ExoPlayer (not served; a renderer): called members only.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
