/*
 * Shows a day-by-day pager for picking a meeting time. onCreate reads the availability nav doc,
 * the invited tenants and the current meeting time and duration. onCreateView sets up the pager
 * and calls loadPages, which either builds default days or loads the availability source and
 * groups its rows into pages. showPages replaces the shared pages list that the adapter reads, and
 * the adapter builds each page fragment from pageArguments. A time picked on a page comes back
 * through onTimeScheduled to the listener.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.MeetingBusySlots;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.MeetingNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.prirero.android.metadata.BundleKeys;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The time slot picker of a new meeting: one page per day (NewMeetingScheduleFragmentPage), each
 * a column of quarter-hour rows with the busy slots drawn over them. The days, the free
 * timeframes and the busy slots come from the availability nav doc's source, rendered for the
 * invited tenants through its pagination templates; without a source the next days are offered
 * with every row free. A tapped row reports its time to the listener.
 */
public class NewMeetingScheduleFragment extends Fragment {

    protected static final String TAG = NewMeetingScheduleFragment.class.getSimpleName();

    /**
     * Days offered when the availability has no source.
     */
    protected static final int DEFAULT_DAYS_COUNT = 7;
    /**
     * Row height in dp, turned into pixels in pageArguments.
     */
    protected static final int ROW_HEIGHT_DP = 24;

    public interface NewMeetingScheduleListener {
        void onTimeScheduled(long timestamp);
    }

    /**
     * Can be null; onTimeScheduled then drops the picked time.
     */
    private NewMeetingScheduleListener newMeetingScheduleListener;

    protected MeetingNavDoc.AvailabilityNavDoc availability;
    protected List<String> tenants;
    /**
     * Seconds since the epoch; it is multiplied by 1000L before it is compared with the
     * millisecond intervals.
     */
    protected int meetingTimestamp;
    protected int meetingDuration;
    /**
     * Read by the adapter's getCount, getItem and getPageTitle, so it changes only in showPages,
     * which then notifies the adapter.
     */
    protected final List<SchedulePage> pages = new ArrayList<>();

    protected ViewPager pager;
    protected TabLayout tabs;
    protected ProgressBar progressBar;
    protected SchedulePagerAdapter pagerAdapter;

    public void setNewMeetingScheduleListener(NewMeetingScheduleListener newMeetingScheduleListener) {
        this.newMeetingScheduleListener = newMeetingScheduleListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        availability = (MeetingNavDoc.AvailabilityNavDoc) args.getSerializable(BundleKeys.Fragment.ScheduleMeeting.AVAILABILITY);
        tenants = (List<String>) args.getSerializable("tenants");
        // Missing keys give 0.
        meetingTimestamp = args.getInt("meetingTimestamp");
        meetingDuration = args.getInt("meetingDuration");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newmeeting_schedule, container, false);
        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        progressBar = view.findViewById(R.id.loading_progressBar);

        // The child fragment manager makes the page fragments belong to this fragment.
        pagerAdapter = new SchedulePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The layout may have no tabs, and then only the pager is used.
        if (tabs != null) {
            tabs.setupWithViewPager(pager);
        }
        loadPages();
        return view;
    }

    protected void loadPages() {
        // Without availability or a source, the default days show at once and the progress bar
        // stays as it is.
        if (availability == null || availability.getDataSource() == null) {
            showPages(defaultPages());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, Object> inviteesMapping = new HashMap<>();
        // The source is rendered with the tenants under "invitees", or an empty list when there
        // are none.
        inviteesMapping.put("invitees", tenants != null ? tenants : new ArrayList<String>());
        availability.getSourceLoader()
                .withAdditionalRenderMapping(inviteesMapping)
                .loadSource(new SourceConsumer() {
                    @Override
                    public void onSourceLoaded(@NonNull List<Map<String, Object>> sourceRows) {
                        List<SchedulePage> result = pagesFromRows(sourceRows);
                        // A source that yields no usable day falls back to the default days, just
                        // as an error does.
                        showPages(result.isEmpty() ? defaultPages() : result);
                    }

                    @Override
                    public void onError() {
                        PrireRoLog.w(TAG, "Unable to load the availability, offering the next days");
                        showPages(defaultPages());
                    }
                });
    }

    protected void showPages(List<SchedulePage> newPages) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        pages.clear();
        pages.addAll(newPages);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        // list.
        pagerAdapter.notifyDataSetChanged();
        // Opens on the day of the time already chosen, if it is one of the pages.
        for (int i = 0; i < pages.size(); i++) {
            Interval day = pages.get(i).day;
            // Intervals are half-open, so a time exactly at a day's end belongs to the next page.
            // For example, meetingTimestamp 90000 becomes 90000000 ms, which lies in
            // 86400000..172800000.
            if (day.contains(meetingTimestamp * 1000L)) {
                pager.setCurrentItem(i, false);
                break;
            }
        }
    }

    /**
     * Today and the following days, each from midnight to midnight, with no busy slots.
     */
    protected List<SchedulePage> defaultPages() {
        List<SchedulePage> result = new ArrayList<>();
        // Midnight in the device's default time zone.
        DateTime start = DateTime.now().withTimeAtStartOfDay();
        for (int i = 0; i < DEFAULT_DAYS_COUNT; i++) {
            DateTime dayStart = start.plusDays(i);
            // The title is the short weekday name followed by day.month.
            SchedulePage page = new SchedulePage(new Interval(dayStart, dayStart.plusDays(1)),
                    DateTimeFormat.forPattern("EEE dd.MM").print(dayStart));
            result.add(page);
        }
        return result;
    }

    /**
     * Groups the rows by day. Each row gives its day (day_start/day_end), and optionally a free
     * timeframe (timeframe_start/timeframe_end) and a busy slot (start_time/end_time, with the
     * row's "type"). All values are seconds since the epoch.
     */
    protected List<SchedulePage> pagesFromRows(List<Map<String, Object>> rows) {
        NavDoc.RenderInfo.PaginationTemplates pagination = availability.getRenderInfo().getPaginationTemplates();
        // Insertion order keeps the pages in the order their first row appears.
        Map<String, SchedulePage> byKey = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            RenderValues values = new RenderValues(row);
            Long dayStart = renderSeconds(pagination.getDayStart(), values);
            Long dayEnd = renderSeconds(pagination.getDayEnd(), values);
            // A row without a valid day is skipped whole, together with its timeframe and slot.
            if (dayStart == null || dayEnd == null || dayEnd <= dayStart) {
                continue;
            }
            // Without a key template, pages are keyed by day_start seconds. For example, two rows
            // with day_start 86400 share the page keyed "86400".
            String key = Strings.isNullOrEmpty(pagination.getKey())
                    ? String.valueOf(dayStart) : MustacheHelper.execute(pagination.getKey(), values);
            SchedulePage page = byKey.get(key);
            // The first row for a key fixes the page's interval and title; later rows only add
            // timeframes and slots.
            if (page == null) {
                String title = Strings.isNullOrEmpty(pagination.getTitle())
                        ? DateTimeFormat.forPattern("EEE dd.MM").print(dayStart * 1000L)
                        : MustacheHelper.execute(pagination.getTitle(), values);
                // Seconds become milliseconds: day_start 86400 and day_end 172800 give
                // 86400000..172800000.
                page = new SchedulePage(new Interval(dayStart * 1000L, dayEnd * 1000L), title);
                byKey.put(key, page);
            }

            Long frameStart = renderSeconds(pagination.getTimeframeStart(), values);
            Long frameEnd = renderSeconds(pagination.getTimeframeEnd(), values);
            // Empty or reversed intervals are left out.
            if (frameStart != null && frameEnd != null && frameEnd > frameStart) {
                page.timeframes.add(new Interval(frameStart * 1000L, frameEnd * 1000L));
            }

            Long slotStart = renderSeconds(pagination.getStartTime(), values);
            Long slotEnd = renderSeconds(pagination.getEndTime(), values);
            if (slotStart != null && slotEnd != null && slotEnd > slotStart) {
                MeetingBusySlots.BusySlot slot = new MeetingBusySlots.BusySlot();
                slot.setStartTime(slotStart.intValue());
                slot.setEndTime(slotEnd.intValue());
                MeetingBusySlots.SlotType type = MeetingBusySlots.SlotType.fromString((String) row.get("type"));
                // When fromString gives null, the slot counts as Other.
                slot.setSlotType(type != null ? type : MeetingBusySlots.SlotType.Other);
                // Hidden slots are parsed but never drawn.
                if (slot.getSlotType() != MeetingBusySlots.SlotType.Hidden) {
                    page.slots.add(slot);
                }
            }
        }
        return new ArrayList<>(byKey.values());
    }

    /**
     * Renders a template to seconds. It returns null for an empty template, an empty result or any
     * failure, so "abc" gives null and " 3600 " gives 3600.
     */
    private static Long renderSeconds(String template, RenderValues values) {
        if (Strings.isNullOrEmpty(template)) {
            return null;
        }
        try {
            String rendered = MustacheHelper.execute(template, values);
            return Strings.isNullOrEmpty(rendered) ? null : Long.valueOf(rendered.trim());
        } catch (Exception e) {
            return null;
        }
    }

    protected Bundle pageArguments(SchedulePage page) {
        Bundle b = new Bundle();
        // A missing availability is replaced by empty objects, so every page still gets every key.
        b.putSerializable(BundleKeys.Fragment.ScheduleMeeting.AVAILABILITY, availability != null
                ? availability : new MeetingNavDoc.AvailabilityNavDoc());
        NavDoc.RenderInfo.PaginationTemplates pagination = availability != null
                ? availability.getRenderInfo().getPaginationTemplates() : new NavDoc.RenderInfo.PaginationTemplates();
        b.putSerializable(BundleKeys.Fragment.ScheduleMeeting.PAGINATION_MAPPING, pagination);
        HashMap<String, Object> renderMapping = new HashMap<>();
        if (availability != null) {
            renderMapping.putAll(availability.getMustacheTemplates());
        }
        b.putSerializable(BundleKeys.Fragment.ScheduleMeeting.RENDER_MAPPING, renderMapping);
        b.putInt(BundleKeys.Fragment.ScheduleMeeting.CURRENT_MEETING_TIMESTAMP, meetingTimestamp);
        b.putInt(BundleKeys.Fragment.ScheduleMeeting.CURRENT_MEETING_DURATION, meetingDuration);
        // Adding .5f rounds to the nearest pixel: 24 dp at density 2.0 is 48.5, which gives 48.
        b.putInt(BundleKeys.Fragment.ScheduleMeeting.DENSITY_HEIGHT,
                (int) (ROW_HEIGHT_DP * getResources().getDisplayMetrics().density + .5f));
        // The page lists are ArrayLists, which is what makes this cast hold.
        b.putSerializable(BundleKeys.Fragment.ScheduleMeeting.TIMEFRAMES, (Serializable) page.timeframes);
        b.putSerializable(BundleKeys.Fragment.ScheduleMeeting.DAY, page.day);
        b.putSerializable(BundleKeys.Fragment.ScheduleMeeting.SLOTS, (Serializable) page.slots);
        return b;
    }

    /**
     * Forwards a time from any page to the listener, if one is set.
     */
    protected void onTimeScheduled(long timestamp) {
        if (newMeetingScheduleListener != null) {
            newMeetingScheduleListener.onTimeScheduled(timestamp);
        }
    }

    /**
     * One day of the picker.
     */
    protected static class SchedulePage {
        /**
         * Milliseconds since the epoch, as are the timeframe intervals.
         */
        final Interval day;
        final String title;
        /**
         * Filled only in pagesFromRows, so these stay empty for default pages.
         */
        final ArrayList<Interval> timeframes = new ArrayList<>();
        final ArrayList<MeetingBusySlots.BusySlot> slots = new ArrayList<>();

        SchedulePage(Interval day, String title) {
            this.day = day;
            this.title = title;
        }
    }

    protected class SchedulePagerAdapter extends FragmentStatePagerAdapter {

        SchedulePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            NewMeetingScheduleFragmentPage page = new NewMeetingScheduleFragmentPage();
            page.setArguments(pageArguments(pages.get(position)));
            page.setNewMeetingScheduleListener(NewMeetingScheduleFragment.this::onTimeScheduled);
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // A page restored by the fragment manager lost its listener: give it again.
            if (item instanceof NewMeetingScheduleFragmentPage) {
                ((NewMeetingScheduleFragmentPage) item).setNewMeetingScheduleListener(
                        NewMeetingScheduleFragment.this::onTimeScheduled);
            }
            return item;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Forces the pager to drop every old page after notifyDataSetChanged; without this,
            // pages would keep the arguments of the earlier list.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }
    }
}
