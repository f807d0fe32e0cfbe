// Stand-in for ExoPlayer (not served; a renderer): called members only.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        // Reads nothing, unlike ExoPlayer's.
        return new DataSource() {
        };
    }
}
