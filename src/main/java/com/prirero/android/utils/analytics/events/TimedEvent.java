/*
 * Base for events timed by AnalyticManager. It starts with a TimedProperty to receive the
 * duration. Equality and hash depend only on the event name, so two instances with the same name
 * share one timer slot unless a subclass overrides hashCode.
 */
package com.prirero.android.utils.analytics.events;

import com.google.common.base.Objects;
import com.prirero.android.utils.analytics.properties.TimedProperty;

public class TimedEvent extends Event implements AnalyticEvent {

    public TimedEvent(String analyticEventName) {
        super(analyticEventName);
        super.setProperty(new TimedProperty());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimedEvent)) return false;
        TimedEvent that = (TimedEvent) o;
        return Objects.equal(getEventName(), that.getEventName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getEventName());
    }
}
