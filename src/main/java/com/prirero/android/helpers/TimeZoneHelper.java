package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

/**
 * Retrieve Timezone informations from device or configuration
 */
public final class TimeZoneHelper {
    private TimeZoneHelper(){}

    /**
     * Retrieve the Timezone object from the current event
     * @return DateTimeZone object
     */
    public static DateTimeZone getEventTimeZone() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        // The event document's zone is used only when the manifest has a timezone setting and the
        // document supplies one; otherwise the config doc's zone, which may be null. A null active
        // event throws here.
        return event.getEventManifest().getEventTimezoneConfiguration() != null && event.getEventDoc().getEventTimeZone() != null
            ? event.getEventDoc().getEventTimeZone()
            : event.getConfigDoc().getEventTimeZone();
    }

    /**
     * Retrieve offset in milliseconds for the current time
     * @return offset in milliseconds
     */
    public static long getEventTimeZoneOffset(){
        DateTimeZone tz = getEventTimeZone();
        // With no event zone the device zone is used instead. The offset is taken at this moment,
        // so it follows daylight saving changes.
        return  tz != null
            ? tz.getOffset(System.currentTimeMillis())
            : getDeviceTimeZoneOffset();
    }

    /**
     * Retrieve offset in milliseconds for the specified time
     * @param time time since epoch
     * @return offset in milliseconds
     */
    public static long getEventTimeZoneOffset(long time){
        DateTimeZone tz = getEventTimeZone();
        return tz != null
            ? tz.getOffset(time)
            : getDeviceTimeZoneOffset(time);
    }

    /**
     * retrieves the devices timezone object
     * @return the device timezone
     */
    public static DateTimeZone getDeviceTimeZone(){
        String id = TimeZone.getDefault().getID();
        // Uses Joda's zone for the JVM default id, so Joda's own time zone data decides the
        // offset.
        return DateTimeZone.forID(id);
    }

    /**
     * retrieves the devices timezone offset relative to UTC
     * @return the devices timezone offset in milliseconds
     */
    public static long getDeviceTimeZoneOffset(){
        return getDeviceTimeZoneOffset(System.currentTimeMillis());
    }

    /**
     * getDeviceTimeZoneOffset
     * @param time time since epoch
     * @return the devices timezone offset in milliseconds
     */
    public static long getDeviceTimeZoneOffset(long time){
        return getDeviceTimeZone().getOffset(time);
    }

    /**
     * Return if a timezone could be resolved from event data
     * @return true if a timezone is set
     */
    public static boolean hasEventTimeZone(){
        // Reports only whether the event data resolve a zone; the offset methods fall back to the
        // device zone when this is false.
        return null != getEventTimeZone();
    }
}
