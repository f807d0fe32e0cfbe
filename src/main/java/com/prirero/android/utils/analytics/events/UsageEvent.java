package com.prirero.android.utils.analytics.events;

/**
 * UsageEvent is used to log event about usage, it's always the same to track
 * usage time
 */
public class UsageEvent extends TimedEvent {

    private static final String USAGE_EVENT = "usage_evt";
    /**
     * Constant hash means every UsageEvent toggles a single shared timer: first add starts, next
     * add reports.
     */
    private static final int CONSTANT_HASH = UsageEvent.class.getSimpleName().hashCode();

    public UsageEvent() {
        super(USAGE_EVENT);
    }

    @Override
    public int hashCode() {
        return CONSTANT_HASH;
    }
}
