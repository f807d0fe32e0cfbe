/*
 * Builds a calendar insert intent from event parameters and starts it only when an installed app
 * can handle it. execute reads title, notes, location, the all-day flag and a URL, and converts
 * start and end from seconds to milliseconds, using the current time when either is missing. It
 * then asks the PackageManager for a matching activity and either records the export analytics
 * event and launches, or just logs an error.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ExportCalendarEvent;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import timber.log.Timber;

class AddToCalendarFunction extends PrireRoFunction {
    private static final String titleKey        = "title";
    private static final String descriptionKey  = "notes";
    private static final String locationKey     = "location";
    private static final String allDayKey       = "is_all_day";
    private static final String urlKey          = "url";
    private static final String startSecondsKey = "start_date";
    private static final String endSecondsKey   = "end_date";

    @Override
    public void execute(Fragment frg) {
        Map<String, Object> eventData = getParameters();

        String title = CouchTyper.toString(eventData.get(titleKey));
        String description = CouchTyper.toString(eventData.get(descriptionKey));
        String location = CouchTyper.toString(eventData.get(locationKey));
        boolean isAllDay = CouchTyper.toBoolean(eventData.get(allDayKey));
        String url = CouchTyper.toString(eventData.get(urlKey));
        // Times arrive as epoch seconds, e.g. 1500000000 becomes 1500000000000 ms; a missing
        // start_date means the event starts now.
        Long startDateSeconds = CouchTyper.toLong(eventData.get(startSecondsKey));
        long startDateMillis;
        if (startDateSeconds != null) {
            startDateMillis = TimeUnit.SECONDS.toMillis(startDateSeconds);
        } else {
            startDateMillis = DateTime.now().getMillis();
        }
        // A missing end_date also falls back to the current time, not to the start time.
        Long endDateSeconds = CouchTyper.toLong(eventData.get(endSecondsKey));
        long endDateMillis;
        if (endDateSeconds != null) {
            endDateMillis = TimeUnit.SECONDS.toMillis(endDateSeconds);
        } else {
            endDateMillis = DateTime.now().getMillis();
        }
        // The URL is appended to the notes after a blank line, e.g. notes "Keynote" and url "u"
        // give "Keynote\n\nu"; the event is marked busy.
        Intent addEventintent = new Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDay)
            .putExtra(CalendarContract.Events.TITLE, title)
            .putExtra(CalendarContract.Events.DESCRIPTION, description + "\n\n" + url)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        // resolveActivity returns null when no activity matches the intent, and that result alone
        // decides whether startActivity is reached.
        final boolean calendarAppExists =
            addEventintent.resolveActivity(frg.getActivity().getPackageManager()) != null;

        if (calendarAppExists) {
            // The analytics event is counted only when a calendar app was found.
            AnalyticManager.getInstance().add(new ExportCalendarEvent());
            frg.startActivity(addEventintent);
        } else {
            Timber.e("Calendar app not found");
        }
    }
}
