package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the outline's annotation list.
 */
public final class OutlineAnnotationAdapter extends BaseAdapter {

    /**
     * Item interface used by the adapter as data objects source for the list.
     */
    public interface OutlineItem {
        /** Gets the title string. Should return null if not present. */
        @Nullable
        String getTitle();
        /** Gets the info string. Should return null if not present. */
        @Nullable
        String getInfo();
        /** Gets the icon drawable. Should return null if not present. */
        @Nullable
        Drawable getIcon();
    }

    /**
     * Basic annotation item wrapper for usage with outline adapter items.
     */
    public final class AnnotationItem implements OutlineItem {

        @NonNull
        public final Annotation annotation;

        public AnnotationItem(@NonNull Annotation annotation) {
            this.annotation = annotation;
        }

        @Nullable
        @Override
        public String getTitle() {
            // Both of these item classes are inner classes, so they use the adapter's context and
            // title color.
            return AnnotationUtils.getAnnotationLabel(context, annotation);
        }

        @Nullable
        @Override
        public String getInfo() {
            final String creator = annotation.getCreator();

            final Date date = annotation.getCreatedDate();

            String simpleTime = null;
            String simpleDate = null;

            if (date != null) {
                final java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
                final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
                simpleDate = dateFormat.format(date);
                simpleTime = timeFormat.format(date);
            }

            // Returns null only when creator, date and time are all empty; null is what hides the
            // info row in getView.
            return (TextUtils.isEmpty(creator) && TextUtils.isEmpty(simpleDate) && TextUtils.isEmpty(simpleTime))
                    ? null : StringUtils.join(", ", creator, simpleDate, simpleTime);
        }

        @Nullable
        @Override
        public Drawable getIcon() {
            final Integer iconResourceId = AnnotationUtils.getAnnotationIcon(annotation);
            if (iconResourceId == null) {
                return null;
            }

            final Drawable drawable = AppCompatResources.getDrawable(context, iconResourceId);
            if (drawable == null) {
                return null;
            }

            // Mutate and tint with annotation color.
            drawable.mutate();
            int tintColor = AnnotationUtils.getColor(annotation);
            // A transparent annotation color would make the icon invisible, so the title color is
            // used instead.
            if (tintColor == Color.TRANSPARENT) {
                tintColor = titleColor;
            }

            return UiUtils.tintDrawable(drawable, tintColor);
        }
    }

    /**
     * Item for showing simple page index value by the adapter.
     */
    public final class PageNumberItem implements OutlineItem {

        @IntRange(from = 0)
        private final int pageIndex;

        public PageNumberItem(@IntRange(from = 0) int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Nullable
        @Override
        public String getTitle() {
            // Page indexes are zero-based; the label is one-based, so index 0 shows page 1.
            return LocalizationUtils.getString(context, R.string.pspdf__annotation_list_page, null, pageIndex + 1);
        }

        @Nullable
        @Override
        public String getInfo() {
            return null;
        }

        @Nullable
        @Override
        public Drawable getIcon() {
            return null;
        }
    }


    /** Context. Retained for resources access. */
    @NonNull
    private final Context context;

    /** Layout inflater for viewholders creation. */
    @NonNull
    private final LayoutInflater inflater;

    /** Color of the title text. */
    @ColorInt
    public int titleColor;

    /** Color of the info text. */
    @ColorInt
    public int infoColor;

    /** Items to display within adapter. */
    @NonNull
    public final List<OutlineItem> items = new ArrayList<>();

    /** Current selected position. */
    @IntRange(from = 0)
    public int selectedPosition = 0;

    public OutlineAnnotationAdapter(@NonNull Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Nullable
    public OutlineItem getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs are not stable when items change.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the layout params in the item layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final OutlineItem item = getItemAt(position);
        // An out-of-range position returns null instead of a view.
        if (item == null) {
            return null;
        }

        // Get the title.
        String name = item.getTitle();

        // Bootstrap the title view.
        holder.titleView.setText(name);
        holder.titleView.setTextColor(titleColor);
        // Text is cut at the start for right-to-left layouts and at the end otherwise.
        holder.titleView.setEllipsize(UiUtils.isRtl(context) ? TextUtils.TruncateAt.START : TextUtils.TruncateAt.END);
        // No title, just hide the title view.
        holder.titleView.setVisibility(name != null ? View.VISIBLE : View.GONE);

        // Show the annotation info if available.
        String info = item.getInfo();
        holder.infoView.setText(info);
        holder.infoView.setTextColor(infoColor);
        // Recycled views may carry an earlier visibility, so visibility is set on every bind, not
        // only when hiding.
        holder.infoView.setVisibility(info != null ? View.VISIBLE : View.GONE);

        // Show the annotation icon if available.
        Drawable icon = item.getIcon();
        holder.iconView.setImageDrawable(icon);
        holder.iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);

        return convertView;
    }


    // ViewHolder

    /**
     * View holder for optimizing view creation with list adapting.
     */
    static final class ItemViewHolder {

        @NonNull
        ImageView iconView;
        @NonNull
        TextView titleView;
        @NonNull
        TextView infoView;

        ItemViewHolder(@NonNull View view) {
            iconView = view.findViewById(R.id.pspdf__annotation_list_item_icon);
            titleView = view.findViewById(R.id.pspdf__annotation_list_item_title);
            infoView = view.findViewById(R.id.pspdf__annotation_list_item_info);
        }
    }

}
