package com.prirero.android.utils.analytics.properties;

/**
 * An event property with how long the tracked thing lasted, in seconds.
 */
public class TimedProperty extends EventProperty {

    /**
     * Starts at 0 and is not checked by isFullyInitialized.
     */
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
