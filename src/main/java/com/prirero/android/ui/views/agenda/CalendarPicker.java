/*
 * Shows a list of DayInfo as a horizontal strip of day cells and reports taps on enabled days
 * through Callbacks. setDays stores the list and installs a horizontal LinearLayoutManager and an
 * adapter; the adapter's inner classes read the picker's days and selectedDayPosition directly. A
 * tap on the already selected day or on a disabled day is ignored, and any other tap only notifies
 * the listener. The highlighted day changes only when updateSelectedPosition is called, which
 * rebinds the old and new cells and scrolls the new one to the centre.
 */
package com.prirero.android.ui.views.agenda;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.DayInfo;

import java.util.List;

public class CalendarPicker extends RecyclerView {

    /**
     * Index into days of the highlighted cell; it starts at 0, so the first day is drawn selected
     * until updateSelectedPosition is called.
     */
    private int selectedDayPosition;
    private LinearLayoutManager linearLayoutManager;
    private List<DayInfo> days;
    private Callbacks listener;

    public CalendarPicker(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public CalendarPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CalendarPicker(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setBackgroundColor(context.getResources().getColor(android.R.color.white));
        // Shortens the item animator's change and move animations to 100 ms; these run when
        // updateSelectedPosition rebinds cells.
        getItemAnimator().setChangeDuration(100);
        getItemAnimator().setMoveDuration(100);
    }

    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    /**
     * Creates the layout manager, so scrollToSelectedPosition does nothing until this has run;
     * each call builds a fresh manager and adapter.
     */
    public void setDays(final List<DayInfo> days) {
        this.days = days;

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(linearLayoutManager);

        setAdapter(new CalendarViewAdapter(view -> {

            int position = getChildLayoutPosition(view);

            if (position == selectedDayPosition) {
                return; // We have already selected the day.
            }

            DayInfo day = days.get(position);
            if (!day.isEnabled()) {
                return;
            }

            if (listener != null) {
                listener.onDayPicked(position);
            }
        }));

    }

    public void updateSelectedPosition(int newPosition) {
        // Both rebinds run after the field is assigned, so the old cell redraws as unselected and
        // the new one with the primary color.
        getAdapter().notifyItemChanged(selectedDayPosition);
        selectedDayPosition = newPosition;
        getAdapter().notifyItemChanged(selectedDayPosition);

        scrollToSelectedPosition();
    }

    public void scrollToSelectedPosition() {

        if (linearLayoutManager != null) {
            // The offset centres the item: with a 1080 px wide picker and a 60 px item width, 540
            // − 30 = 510 puts the item's left edge at 510 and its middle at 540. Before measuring,
            // getMeasuredWidth() is 0 and the offset becomes −30.
            int conpensationWidth = getResources().getDimensionPixelSize(R.dimen.calendar_item_width) / 2;
            linearLayoutManager.scrollToPositionWithOffset(selectedDayPosition, (getMeasuredWidth() / 2) - conpensationWidth);
        }

    }

    public interface Callbacks {
        void onDayPicked(int position);
    }

    public class CalendarViewAdapter extends RecyclerView.Adapter<CalendarViewAdapter.DayViewHolder> {

        private View.OnClickListener clickListener;

        public CalendarViewAdapter(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_calendar_day, parent, false);

            itemLayoutView.setOnClickListener(this.clickListener);

            return new DayViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, final int position) {
            DayInfo calendarDay = days.get(position);

            holder.itemView.setContentDescription(calendarDay.getAccessibilityText());

            holder.tvDay.setText(String.valueOf(calendarDay.getDate()));
            holder.tvDayOfWeek.setText(calendarDay.getDayOfWeek());

            // Selected cells use the theme's primary color and others black; disabled cells are
            // faded to 38% opacity.
            setTextColors(calendarDay.isEnabled(), selectedDayPosition == position, holder.tvDay, holder.tvDayOfWeek);
            // Disabled cells are also made unclickable, on top of the isEnabled check in the click
            // listener.
            holder.itemView.setClickable(calendarDay.isEnabled());
        }

        private void setTextColors(boolean isEnabled, boolean selected, @NonNull TextView... textViews) {
            for (TextView tv : textViews) {

                if (tv != null) {
                    tv.setTextColor(selected ? Themer.getColorPrimary(): getContext().getResources().getColor(android.R.color.black));
                    tv.setAlpha(isEnabled ? 1: 0.38f);
                }
            }

        }

        @Override
        public int getItemCount() {
            // A null list passed to setDays yields an empty strip.
            return days == null ? 0 : days.size();
        }

        public class DayViewHolder extends RecyclerView.ViewHolder {

            private TextView tvDay;
            private TextView tvDayOfWeek;

            public DayViewHolder(View itemView) {
                super(itemView);
                tvDay = itemView.findViewById(R.id.day);
                tvDayOfWeek = itemView.findViewById(R.id.dayOfWeek);
            }

        }

    }

}
