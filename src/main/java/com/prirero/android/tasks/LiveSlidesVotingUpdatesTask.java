/*
 * Polls a live-slides URL over and over until the task is cancelled. Each poll that succeeds
 * publishes a LiveSlidesInfo, which reaches the subclass through onNewInfo. Between polls the task
 * sleeps for the refresh interval.
 */
package com.prirero.android.tasks;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * AsyncTask used to update information about current slide/voting
 */
public abstract class LiveSlidesVotingUpdatesTask extends AsyncTask<String, LiveSlidesInfo, Void> {
    protected static final String TAG = LiveSlidesVotingUpdatesTask.class.getSimpleName();
    /**
     * The interval is in seconds; it is converted to milliseconds before each sleep.
     */
    private final int mRefreshInterval;

    public LiveSlidesVotingUpdatesTask(int refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    @Override
    protected Void doInBackground(String... params) {
        String liveSlidesUrl = params[0];
        while (!isCancelled()) {
            LiveSlidesInfo liveSlidesInfo;
            try {
                RemoteUrlLoader urlLoader = new RemoteUrlLoader(liveSlidesUrl);
                liveSlidesInfo = urlLoader.get(LiveSlidesInfo.class);
            } catch (IOException e) {
                PrireRoLog.w(TAG, "Unable to get slides/voting data from server: " + e.getMessage());
                // A failed fetch is not published, and the loop keeps polling after the usual
                // sleep.
                liveSlidesInfo = null;
            }
            if (liveSlidesInfo != null) {
                publishProgress(liveSlidesInfo);
            }
            try {
                Thread.sleep(TimeUnit.SECONDS.toMillis(mRefreshInterval));
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends polling at once, without waiting for
                // isCancelled.
                break;
            }
        }
        return null;
    }

    @Override
    protected void onError(Throwable t) {
        PrireRoLog.e(TAG, "Live slides / voting stopped ", t);
    }

    @Override
    protected void onProgressUpdate(LiveSlidesInfo... values) {
        // Each publishProgress call passes exactly one value, so only the first element is read.
        LiveSlidesInfo liveSlidesInfo = values[0];
        onNewInfo(liveSlidesInfo);
    }

    public abstract void onNewInfo(LiveSlidesInfo liveSlidesInfo);
}
