/*
 * Holds the slider's auto-slide interval in seconds, read from autosliding_interval with a default
 * of 8, and gives it in milliseconds.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SliderConfig extends Config {
    private static final long serialVersionUID = -5044042500723759960L;
    private static final float DEFAULT_SLIDING_INTERVAL_SECONDS = 8;

    private static final long MILLIS_IN_SECOND = 1000;

    Float autoSlidingSeconds = DEFAULT_SLIDING_INTERVAL_SECONDS;

    public Integer getAutoSlidingMillis() {
        // Example: 2.5 seconds gives 2500 ms, and any fraction of a millisecond is cut off. A null
        // interval stays null, which stops auto scrolling.
        return autoSlidingSeconds == null ? null : (int) (autoSlidingSeconds * MILLIS_IN_SECOND);
    }

    @JsonProperty("autosliding_interval")
    public void setAutoSlidingSeconds(Float autoSlidingSeconds) {
        this.autoSlidingSeconds = autoSlidingSeconds;
    }
}
