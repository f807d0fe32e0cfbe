// Stand-in for ExoPlayer (not served; a renderer): called members only.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /**
     * Not in ExoPlayer.
     */
    Uri getUri();
}
