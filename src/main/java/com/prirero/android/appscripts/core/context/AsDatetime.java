package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TimeZoneHelper;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Javascript API for Datetime handling
 */
public class AsDatetime extends JsAwareObject {

    private static final long serialVersionUID = 1890624279652228700L;

    /**
     * Returns the default timezone for current event
     */
    public String getTimezone(){
        final DateTimeZone eventTimeZone = TimeZoneHelper.getEventTimeZone();
        // An empty string means no event time zone is set.
        return (eventTimeZone != null) ? eventTimeZone.getID() : "";
    }

    /**
     * format the given date using the given format and time zone
     *
     * @param datetime the datetime in seconds or date instance
     * @param format the string format
     * @param timezone the time zone id
     * @param language the locale, e.g. "en_US"
     *
     * @return the formatted datetime
     */
    public String format(Object datetime, Object format, Object timezone, Object language) {
        DateTime dt;
        // Strings and numbers are read as Unix seconds, e.g. 60 becomes 60000 ms; any other value
        // must be a Date or the cast throws.
        if (datetime instanceof String || datetime instanceof Number) {
            dt = new DateTime(TimeUnit.SECONDS.toMillis(CouchTyper.toLong(datetime)));
        } else {
            dt = new DateTime((Date) datetime);
        }
        String pattern = CouchTyper.toString(format);
        DateTimeFormatter dtf = null;
        // Without a time zone the formatter uses the JVM default zone.
        if (!isNullOrUndefined(timezone)) {
            dtf = DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.forID(CouchTyper.toString(timezone)));
        }
        if (!isNullOrUndefined(language)) {
            // This applies the locale from "language" to the formatter built so far.
            dtf = (dtf != null ? dtf : DateTimeFormat.forPattern(pattern)).withLocale(stringToLocale(CouchTyper.toString(language)));
        }
        if (dtf == null) {
            dtf = DateTimeFormat.forPattern(pattern);
        }
        return dt.toString(dtf);
    }

    /**
     * Convert datetime from a time zone to another timezone
     *
     * @param datetime the datetime in seconds or date instance
     * @param from the original timezone
     * @param to the destination timezone
     *
     * @return the converted datetime in seconds
     */
    public Long convert(Object datetime, Object from, Object to){
        Long result;
        if (datetime == null) {
            result = null;
        } else {
            long timeInMs;
            if (datetime instanceof String || datetime instanceof Number) {
                timeInMs = TimeUnit.SECONDS.toMillis(CouchTyper.toLong(datetime));
            } else {
                Date dt = (Date) datetime;
                timeInMs = dt.getTime();
            }
            // datatime is as if it were set in UTC
            long mutatedDate = timeInMs;
            // change GMT to fromTimezone
            if (!isNullOrUndefined(from) && !isNullOrUndefined(to)) {
                // first move to fromSourceTimezone
                mutatedDate += DateTimeZone.forID(CouchTyper.toString(from)).getOffset(timeInMs);
                // this is to move back to a GMT dateformat
                mutatedDate -= DateTimeZone.forID(CouchTyper.toString(to)).getOffset(timeInMs);
            } else {
                // first move to the event timezone
                long ets = TimeZoneHelper.getEventTimeZoneOffset(mutatedDate);
                mutatedDate += ets;
                // The device offset is looked up at the already shifted time, so near a DST change
                // it can differ from the offset at the original instant.
                long dts = TimeZoneHelper.getDeviceTimeZoneOffset(mutatedDate);
                // this is to move back to a GMT dateformat
                mutatedDate -= dts;
            }
            // Milliseconds are truncated to whole seconds.
            result = TimeUnit.MILLISECONDS.toSeconds(mutatedDate);
        }
        return result;
    }

    private Locale stringToLocale(String s)
    {
        // "en_US" gives language "en" and country "US"; tokens after the second are ignored, and
        // an empty string gives an empty locale.
        StringTokenizer tempStringTokenizer = new StringTokenizer(s, "_");
        String l="", c="";
        if (tempStringTokenizer.hasMoreTokens()) {
            l = CouchTyper.toString(tempStringTokenizer.nextElement());
        }
        if (tempStringTokenizer.hasMoreTokens()) {
            c = CouchTyper.toString(tempStringTokenizer.nextElement());
        }
        return new Locale(l, c);
    }
}
