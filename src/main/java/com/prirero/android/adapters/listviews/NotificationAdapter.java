/*
 * Lists notifications held as key-value maps, keeping only those whose notify_date, read as
 * seconds, is still in the future. addAll marks each map as processed before passing it to add,
 * which applies that date check. getView fills a recycled or newly inflated row with the rendered
 * title, the subtitle and a formatted date.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.format.DateTimeFormat;

public class NotificationAdapter extends ArrayAdapter<Map<String, Object>> {

    public NotificationAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Reads the raw value as a long count of seconds and converts it to milliseconds, so 90
     * becomes 90000, for comparison with System.currentTimeMillis.
     */
    private long getTimeStamp(Object raw) {
        return TimeUnit.SECONDS.toMillis(CouchTyper.toLong(raw, 0L));
    }

    @Override
    public void add(Map<String, Object> notification) {
        // A notification due now or earlier is dropped silently; only strictly later times are
        // added.
        if (getTimeStamp(notification.get("notify_date")) > System.currentTimeMillis()) {
            super.add(notification);
        }
    }

    @Override
    public void addAll(Collection<? extends Map<String, Object>> notifications) {
        for (Map<String, Object> notification : notifications) {
            // The status is written into the caller's map, so it changes even for notifications
            // that add then drops.
            notification.put("status", "processed");
            add(notification);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RenderValues rv = new RenderValues();

        NoticeViewHolder viewHolder;
        View rowView;
        // A recycled row already carries its holder in the tag, so the view lookups run only once
        // per inflated row.
        if(convertView!=null){
            rowView = convertView;
            viewHolder = (NoticeViewHolder) rowView.getTag();
        }else{
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_diagnostic_notices, parent, false);

            viewHolder = new NoticeViewHolder();
            viewHolder.title = rowView.findViewById(R.id.notice_title);
            viewHolder.subtitle = rowView.findViewById(R.id.notice_subtitle);
            viewHolder.dateTime = (TextView) rowView.findViewById(R.id.notice_date_time);

            rowView.setTag(viewHolder);
        }

        Map<String, Object> notice = getItem(position);

        // A missing or null title or subtitle sets empty text, so a recycled row does not keep the
        // previous notice's values.
        if (notice.containsKey("title") && notice.get("title") != null) {
            viewHolder.title.setText(MustacheHelper.execute(String.valueOf(notice.get("title")), rv));
        } else {
            viewHolder.title.setText("");
        }

        if (notice.containsKey("subtitle") && notice.get("subtitle") != null) {
            viewHolder.subtitle.setText(MustacheHelper.execute(String.valueOf(notice.get("subtitle")), rv));
        } else {
            viewHolder.subtitle.setText("");
        }

        if (notice.get("notify_date") != null) {
            long ts = getTimeStamp(notice.get("notify_date"));
            // Prints the millisecond timestamp with day, full month name, year, 24-hour time and
            // zone offset.
            String dateTime = DateTimeFormat.forPattern("dd MMMM yyyy, HH:mm (ZZ)").print(ts);
            viewHolder.dateTime.setText(dateTime);
        } else {
            viewHolder.dateTime.setText("");
        }

        return rowView;
    }

    static class NoticeViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView dateTime;
    }

}
