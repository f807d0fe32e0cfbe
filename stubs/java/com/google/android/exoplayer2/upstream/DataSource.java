// Stand-in for ExoPlayer (not served; a renderer): called members only.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }
}
