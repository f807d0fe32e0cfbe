// Stand-in for ExoPlayer (not served; a renderer): called members only.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {

    @Override
    public long getBitrateEstimate() {
        // Fixed, never measured.
        return 1_000_000L;
    }
}
