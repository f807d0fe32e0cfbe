/*
 * Builds one scrollable day page of a meeting scheduler: a vertical column of 15-minute
 * (900-second) rows with time labels and guide lines, the current meeting's rows tinted, rows
 * outside the allowed timeframes greyed, and busy slots drawn as blocks over the column.
 * onCreateView reads all state from the arguments bundle, then a SimpleTask inflates the rows in
 * doInBackground, attaches the column in onSuccess and, once layout has run, calls loadSlots to
 * place the overlays. Tapping a row goes through setSlot, which either reports the row's start
 * time to the listener or opens TimePickerFragment. That dialog reaches back to the page through a
 * static field to check the chosen time against the page's timeframes before reporting it.
 */
package com.prirero.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeetingBusySlots;
import com.prirero.android.models.navdoc.MeetingNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.prirero.android.metadata.BundleKeys;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.Interval;

public class NewMeetingScheduleFragmentPage extends Fragment {

    protected static final TrHelper mTrHelper = TrHelper.getInstance();
	protected static final String TAG = NewMeetingScheduleFragmentPage.class.getSimpleName();
	
	protected RelativeLayout relativeLayout;
    protected ScrollView scrollView;
    protected Context context;

	/**
	 * Allowed booking intervals, replaced by the bundle value in onCreateView. An empty list means
	 * every row is clickable and any time picked in the dialog counts as valid.
	 */
	protected List <Interval> timeframes = new ArrayList<Interval>();
    protected List<MeetingBusySlots.BusySlot> busySlots;
    /**
     * Seconds since the epoch; it is rendered through the pagination template as "value".
     * Bundle.getInt yields 0 when the key is absent.
     */
    protected Integer currentMeetingTimestamp;
    /**
     * Meeting length in seconds, converted to a number of 900-second rows.
     */
    protected Integer currentMeetingDuration;
    /**
     * Pixel height of one 15-minute row; it sizes the rows and positions every busy-slot overlay.
     */
    protected int densityRowHeight;
    protected float displayDensity;
    protected LinearLayout linearLayout;
    /**
     * The day shown on this page; its start is row 0 and its length divided by 900 seconds gives
     * the row count.
     */
    protected Interval day;
    protected MeetingNavDoc.AvailabilityNavDoc availabilityDoc;
    protected NavDoc.RenderInfo.PaginationTemplates pagination;
    protected HashMap<String, Object> renderMapping;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        context = getActivity();
        availabilityDoc = (MeetingNavDoc.AvailabilityNavDoc) getArguments().getSerializable(BundleKeys.Fragment.ScheduleMeeting.AVAILABILITY);
        pagination = (NavDoc.RenderInfo.PaginationTemplates) getArguments().getSerializable(BundleKeys.Fragment.ScheduleMeeting.PAGINATION_MAPPING);
        renderMapping = (HashMap<String, Object>) getArguments().getSerializable(BundleKeys.Fragment.ScheduleMeeting.RENDER_MAPPING);
        currentMeetingTimestamp = getArguments().getInt(BundleKeys.Fragment.ScheduleMeeting.CURRENT_MEETING_TIMESTAMP);
        currentMeetingDuration = getArguments().getInt(BundleKeys.Fragment.ScheduleMeeting.CURRENT_MEETING_DURATION);
        densityRowHeight = getArguments().getInt(BundleKeys.Fragment.ScheduleMeeting.DENSITY_HEIGHT);
        timeframes = (List<Interval>) getArguments().getSerializable(BundleKeys.Fragment.ScheduleMeeting.TIMEFRAMES);
        day = (Interval) getArguments().getSerializable(BundleKeys.Fragment.ScheduleMeeting.DAY);
        busySlots = (List<MeetingBusySlots.BusySlot>) getArguments().getSerializable(BundleKeys.Fragment.ScheduleMeeting.SLOTS);

        // Convenience var if we need to convert any pixel size to other dimentions for different screens.
        displayDensity = getResources().getDisplayMetrics().density;

        // Scrolling logic
        scrollView = new ScrollView(context);
        ViewGroup.LayoutParams scrollViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        scrollView.setFillViewport(true);
        scrollView.setWillNotCacheDrawing(true);

        // Create a RelativeLayout
        relativeLayout = new RelativeLayout(context);

        final RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        //child linearLayout
        linearLayout = new LinearLayout(context);
        // RelativeLayout params pinned to the top-left, because the column is a child of
        // relativeLayout and the slot overlays are measured from that same origin.
        linearLayout.setLayoutParams(relativeLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
        linearLayout.setClipChildren(false);
        linearLayout.setClipToPadding(false);


        new SimpleTask(){
            @Override
            protected void doInBackground() throws Exception {

                // -1 for both bounds means no row is tinted, since i >= -1 && i < -1 is never
                // true; any exception below leaves these defaults in place.
                int start_row_selection = -1;
                int end_row_selection = -1;
                try {
                    String selectedStartTime = pagination.getSelectedStartTime();
                    RenderValues rm = new RenderValues();
                    rm.put("value", currentMeetingTimestamp);
                    // The template turns the meeting timestamp into the start time to select, and
                    // the result must parse as an int or the catch below skips the highlight.
                    int selectedStartTimestamp = Integer.valueOf(MustacheHelper.execute(selectedStartTime,rm));

                    int startTimestamp = (int) (day.getStartMillis() / 1000);
                    int endTimestamp = (int) (day.getEndMillis() / 1000);

                    if (selectedStartTimestamp > startTimestamp && selectedStartTimestamp < endTimestamp) {
                        // Integer division floors to the row holding the start: with the day
                        // starting at 00:00, a start at 10:20 is 37200 s, and 37200 / 900 = 41,
                        // the 10:15 row.
                        start_row_selection = (selectedStartTimestamp - startTimestamp) / 900; //rounds floor

                        if (currentMeetingDuration > 900) {
                            // Each full 900 seconds adds one row: a 3600-second meeting starting
                            // at row 41 gives end 45, so rows 41 to 44 are tinted because the
                            // loop's test excludes the end row.
                            end_row_selection = start_row_selection + currentMeetingDuration / 900;
                        } else {
                            end_row_selection = start_row_selection;
                        }
                    }

                } catch (Exception e) {}
                // One row per 900 seconds of the day, so a 24-hour day gives 86400 / 900 = 96
                // rows.
                int count = (int) ((day.getEndMillis() - day.getStartMillis()) / 1000 ) / 900;

                PrireRoLog.v(TAG, "Returning count: " + count);

                final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

                for (int i = 0; i < count; i++) {

                    // Start of row i in epoch seconds; it is captured by the click listeners and
                    // passed to setSlot.
                    final int time = ((int) (day.getStartMillis() / 1000) + (i * 900)); // in seconds;

                    final View convertView = inflater.inflate(R.layout.row_meeting_schedule, linearLayout, false);
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            densityRowHeight));

                    if (i >= start_row_selection && i < end_row_selection) {
                        convertView.setBackgroundColor(Color.parseColor("#9EB9DB"));
                    }

                    TextView timeTextView = ((TextView) convertView.findViewById(R.id.time));
                    timeTextView.setText(dateFormat.format(new Date(time * 1000L)));
                    // Only every fourth row shows its label, which is each full hour when the day
                    // starts on the hour; INVISIBLE still reserves the space so all rows stay
                    // aligned.
                    if (i % 4 != 0) {
                        timeTextView.setVisibility(View.INVISIBLE);
                    }

                    ImageView line = convertView.findViewById(R.id.line);
                    // Odd rows hide the line, rows where i % 4 == 2 get a dashed line (half hours)
                    // and rows where i % 4 == 0 get a solid line (full hours).
                    if ((((i + 1) % 2 )) == 0) {
                        line.setVisibility(View.INVISIBLE);
                    } else if ((((i + 2) % 4 )) == 0) {
                        line.setImageResource(R.drawable.black_dashed_line);
                    } else {
                        line.setImageResource(R.drawable.black_simple_line);
                    }

                    convertView.setTag(Integer.valueOf(i));

                    // A row is clickable only if its start lies within some timeframe, both ends
                    // inclusive in seconds, so a row starting exactly at a timeframe's end is
                    // still clickable. The first match makes it transparent, which also replaces
                    // any selection tint, and stops the loop; rows matching nothing stay grey with
                    // no listener.
                    if (!timeframes.isEmpty()){
                        for (Interval interval : timeframes) {
                            if (time >= interval.getStartMillis() / 1000 && time <= interval.getEndMillis() / 1000){
                                convertView.setBackgroundColor(Color.TRANSPARENT);
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setSlot(time);
                                    }
                                });
                                break;
                            } else {
                                convertView.setBackgroundColor(Color.parseColor("#E8E8E8"));
                            }
                        }
                    }else{
                        // With no timeframes every row is clickable and its background is left as
                        // is, so the selection tint survives.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSlot(time);
                            }
                        });
                    }

                    linearLayout.addView(convertView, i);
                }
            }

            @Override
            protected void onSuccess() {
                // Index 0 keeps the row column beneath every overlay; loadSlots relies on this
                // when it removes all children from index 1 onward.
                relativeLayout.addView(linearLayout, 0);
                // Posting defers loadSlots until after layout, so the line view it measures has
                // real coordinates rather than zeros.
                relativeLayout.post(new Runnable(){
                    @Override
                    public void run(){
                        loadSlots();
                        if (!timeframes.isEmpty()){
                            // Scrolls to row 40, which is 10:00 when the day starts at midnight
                            // (40 rows of 15 minutes is 600 minutes).
                            scrollView.smoothScrollTo(0, densityRowHeight * 40);
                        }
                    }
                });
            }
        }.execute();

        scrollView.addView(relativeLayout);

        return scrollView;

    }

    private NewMeetingScheduleFragment.NewMeetingScheduleListener newMeetingScheduleListener;

    /**
     * Should be set before any row is tapped, since onTimeScheduled calls the listener directly.
     */
    public void setNewMeetingScheduleListener(NewMeetingScheduleFragment.NewMeetingScheduleListener newMeetingScheduleListener){
        this.newMeetingScheduleListener = newMeetingScheduleListener;
    }

    /**
     * The timestamp is in epoch seconds, either a row start or a time chosen in the picker.
     */
    protected void onTimeScheduled(long timestamp){
        newMeetingScheduleListener.onTimeScheduled(timestamp);
    }

    /**
     * When start times can be edited, the dialog starts at this row's time; otherwise the row
     * start is reported unchanged.
     */
    protected void setSlot(final long time){
        if (availabilityDoc.isStartDateEnabled()){
            DialogFragment dialogFragment = TimePickerFragment.newInstance(time, this);
            dialogFragment.show(getFragmentManager(), "timePicker");
        }else{
            onTimeScheduled(time);
        }
    };

    public static class TimePickerFragment extends DialogFragment{

        /**
         * Static, so all dialogs share the page from the most recent newInstance call; if it is
         * null, checkValidDate returns false and nothing can be reported.
         */
        protected static NewMeetingScheduleFragmentPage mNewMeetingScheduleFragmentPage;
        protected Calendar calendar;
        /**
         * The time in seconds goes into the arguments bundle so the dialog can rebuild it when
         * recreated, while the page reference lives only in the static field.
         */
        static TimePickerFragment newInstance(final long time, final NewMeetingScheduleFragmentPage newMeetingScheduleFragmentPage) {
            mNewMeetingScheduleFragmentPage  = newMeetingScheduleFragmentPage;
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("time", time);
            timePickerFragment.setArguments(bundle);
            return timePickerFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().setTitle(mTrHelper.find("newmeeting_nav.start_time"));

            calendar = new GregorianCalendar();
            // The row time is kept as the calendar base, so only hour and minute change later and
            // the date stays that of the tapped row.
            calendar.setTimeInMillis(TimeUnit.SECONDS.toMillis(getArguments().getLong("time")));

            final View rootView = inflater.inflate(R.layout.timepicker_dialog, container, false);
            final TimePicker timePicker = rootView.findViewById(R.id.timePicker);
            // Follows the device's 12/24-hour setting.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            final Button doneButton = rootView.findViewById(R.id.done);
            doneButton.setText(mTrHelper.find("general.done"));
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
            });

            // Done is re-enabled or disabled on each change, based on whether the new time falls
            // inside an allowed timeframe.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    // For example, tapping the 14:15 row and picking 14:40 gives 14:40 on the same
                    // day, with the seconds part taken from the row time.
                    long time = TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis());
                    if (checkValidDate(time)) {
                        doneButton.setEnabled(true);
                    }else{
                        doneButton.setEnabled(false);
                    }
                }
            });

            return rootView;
        }

        /**
         * Validity is checked again here because Done can be pressed before any time change has
         * updated its enabled state. The dialog is dismissed before the page is told the new time.
         */
        private void onTimeSet(int hour, int minutes) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            long time = TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis());
            if (checkValidDate(time)){
                if (mNewMeetingScheduleFragmentPage != null){
                    dismiss();
                    mNewMeetingScheduleFragmentPage.onTimeScheduled(time);
                }
            }
        }

        /**
         * The time in seconds is converted to milliseconds and tested against each interval, both
         * ends inclusive; an empty list accepts any time.
         */
        private boolean checkValidDate(long time){
            boolean dateValid = false;

            if (mNewMeetingScheduleFragmentPage == null){
                return false;
            }
            if (!mNewMeetingScheduleFragmentPage.timeframes.isEmpty()){
                for (Interval interval : mNewMeetingScheduleFragmentPage.timeframes) {
                    if (checkTimeInsideInterval(TimeUnit.SECONDS.toMillis(time), interval)){
                        dateValid = true;
                    }
                }
            }else{
                dateValid = true;
            }
            return dateValid;
        }

        private boolean checkTimeInsideInterval(long time, Interval interval){
            return ((time >= interval.getStartMillis() && time <= interval.getEndMillis()));
        }
    }

    /**
     * Each busy slot becomes a white bold TextView laid over the row column. PersonalMeeting slots
     * fill the left half of the line's width and all others the right half, and each title comes
     * from the "owner_slots" or "invitees_slots" template rendered with the slot's own fields.
     */
    protected void loadSlots() {
        int i = 0;

        // Drops overlays from an earlier call, keeping the row column at index 0; with no overlays
        // the count is zero and nothing is removed.
        relativeLayout.removeViews(1, relativeLayout.getChildCount()-1);

        View child = linearLayout.getChildAt(0);

        final ImageView line = child.findViewById(R.id.line);
        // The first row's line image gives the horizontal span of the grid, and its bottom edge is
        // the vertical offset added to every block.
        final int width = line.getRight() - line.getLeft();
        final int height = line.getBottom();
        final int left = line.getLeft();

        Map<String, String> own = (Map<String, String>) renderMapping.get("owner_slots");
        Map<String, String> other = (Map<String, String>) renderMapping.get("invitees_slots");

        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

        if (busySlots != null) {
            for (MeetingBusySlots.BusySlot busySlot : busySlots) {

                // Jackson turns the slot's bean properties into a map so its fields can feed the
                // title template.
                Map<String, Object> sl = objectMapper.convertValue(busySlot, Map.class);
                RenderValues rm = new RenderValues();
                rm.putAll(sl);

                final TextView slot = new TextView(context);

                // Each slot is half the line's width. Its height follows the duration: a 1350-second
                // slot is 1350 / 900 = 1.5 rows tall.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 2 - toDensity(4),
                        Math.max(0, Math.round(busySlot.getDuration() / 900f * densityRowHeight) - toDensity(3)));

                // Whole rows from the start of the day times the row height; integer division
                // floors, so a 10:20 start gives 41 rows.
                final int topMargin = ((busySlot.getStartTime() - (int) (day.getStartMillis() / 1000))/900 * densityRowHeight);

                final long slotNb = (busySlot.getStartTime() - day.getStartMillis()/1000) / 900; // nb of slots since the start of the day

                final long calSlotStartTime = day.getStartMillis()/1000 + 900 * slotNb; // the starting time of the slot view for that busy slot

                // The part of a row left over after the whole rows: a 10:20 start sits 300 s into
                // the 10:15 row, giving 300 / 900 = one third of a row height plus 1dp.
                final int correspondingTopMarginInsidePM = Math.round((busySlot.getStartTime() - calSlotStartTime) / 900f * densityRowHeight)  + toDensity(1);

                if (busySlot.getSlotType() == MeetingBusySlots.SlotType.PersonalMeeting){
                    slot.setBackgroundResource(R.drawable.meeting_schedule_own);
                    slot.setText(MustacheHelper.execute(own.get("title"),rm));
                    params.setMargins(left + toDensity(1), height + topMargin + correspondingTopMarginInsidePM, 0, 0);
                }else{
                    slot.setBackgroundResource(R.drawable.meeting_schedule_other);
                    slot.setText(MustacheHelper.execute(other.get("title"),rm));
                    // Other people's slots are shifted right by half the line width, placing them
                    // in the second column.
                    params.setMargins((left + width / 2) + toDensity(1), height + topMargin + correspondingTopMarginInsidePM, 0, 0);
                }

                slot.setLayoutParams(params);
                slot.setEllipsize(TextUtils.TruncateAt.END);
                slot.setGravity(Gravity.TOP | Gravity.LEFT);
                slot.setPadding(toDensity(4), toDensity(2), toDensity(4), toDensity(2));
                slot.setTextColor(Color.WHITE);
                slot.setTypeface(null, Typeface.BOLD);

                // i + 1 places each overlay after the row column, in the order of busySlots.
                relativeLayout.addView(slot, i+1);
                i++;
            }
        }
    }

    /**
     * Converts dp to pixels with rounding: at density 1.5, 3dp gives 4.5 + 0.5 = 5 px.
     */
    protected int toDensity(final int in){
        return (int) (in * displayDensity + .5f);
    }

    /**
     * Rounds x to the nearest multiple of n, with exact halves rounding up: x = 1350 and n = 900
     * leave r = 450, giving 1800, while x = 1300 gives 900. When n is 0, x is returned unchanged.
     */
    protected int findClosestMultiple(int x, int n) {
        if (n == 0) {
            return x;
        }/* Find remainder */
        int r = x % n; /* If remainder is half or more of divisor then result will be x + (n - r) */
        if (r >= (double) n / 2) {
            return x + (n - r); /* If remainder is less than half then result will be x - r */
        } else {
            return x - r;
        }
    }

}
