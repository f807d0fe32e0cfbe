// Stand-in for ExoPlayer (not served; a renderer): called members only.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        /**
         * Meter ignored here.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
