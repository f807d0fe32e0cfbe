/*
 * Binds the agenda screen's views to its navigation fragment and document. The holder looks up the
 * sessions pager, calendar picker and empty-state image and text, and the constructor themes them
 * right away. setupViews only sets up the toolbar. showNoData loads the empty-state icon
 * asynchronously through the image loader and shows or hides the image and the translated label by
 * whether each value is non-empty, while hideNoData hides both.
 */
package com.prirero.android.ui.views;

import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.agenda.CalendarPicker;

import java.nio.charset.CharacterCodingException;

import timber.log.Timber;

public class AgendaFragmentView extends NavFragmentView<AgendaNavDoc, AgendaNavFragment> {

    /**
     * Assigned in the constructor before themeViews runs, which reads its pager and calendar
     * picker.
     */
    protected final AgendaViewHolder holder;

    public AgendaFragmentView(AgendaNavFragment frg, AgendaNavDoc navDoc, View view) {
        super(frg, navDoc, view);
        holder = new AgendaViewHolder(view);
        themeViews();
    }

    @Override
    public AgendaViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public void setupViews() {
        setupToolBar();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        // Navigation theme directives, passed on to the pager theming.
        JsonNode navDirectives = getNavThemeDirectives();
        themeToolBar();
        Themer.themeViewPager("view", holder.pager, navDirectives);
        // ViewCompat applies the elevation only on platform versions that support it and ignores
        // it on older ones.
        ViewCompat.setElevation(holder.calendarPicker, DeviceHelper.fromDensity(4.0F));
    }

    public void showNoData(AgendaNavDoc.EmptyStateData emptyStateData) {
        // The non-empty check also guards the charAt(0) test below.
        if (emptyStateData.getIcon() != null && !emptyStateData.getIcon().isEmpty()) {
            String imagePath;
            try {
                // Absolute URLs and root paths are used as given; other names resolve against the
                // event database URL. An empty icon string is treated like a missing one.
                if (emptyStateData.getIcon().contains("://") || emptyStateData.getIcon().charAt(0) == '/') {
                    imagePath = emptyStateData.getIcon();
                } else {
                    // e.g. icon "empty.png" becomes the event database URL followed by
                    // "/empty.png".
                    imagePath = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getUrlBuilder()
                            .toUrlString().concat("/" + emptyStateData.getIcon());
                }
            } catch (CharacterCodingException e) {
                Timber.w(e);
                // Returning here also skips the label handling, so the description keeps whatever
                // state it had before.
                return;
            }

            ImageViewAware imageAware = new ImageViewAware(holder.noDataImage);

            // Visibility follows the load outcome: hidden on failure, shown with the bitmap on
            // completion; start and cancel leave it unchanged.
            ImageLoader.getInstance().displayImage(imagePath, imageAware, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.noDataImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.noDataImage.setVisibility(View.VISIBLE);
                    holder.noDataImage.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            holder.noDataImage.setVisibility(View.GONE);
        }
        // A null or empty label hides the text; otherwise the label is passed to TrHelper.find and
        // the result is shown.
        if (emptyStateData.getLabel() != null && !emptyStateData.getLabel().isEmpty()) {
            holder.noDataDescription.setVisibility(View.VISIBLE);
            holder.noDataDescription.setText(TrHelper.getInstance().find(emptyStateData.getLabel()));
        } else {
            holder.noDataDescription.setVisibility(View.GONE);
        }
    }

    /**
     * A load still running from showNoData can later make the image visible again in its
     * completion callback.
     */
    public void hideNoData() {
        holder.noDataImage.setVisibility(View.GONE);
        holder.noDataDescription.setVisibility(View.GONE);
    }

    /**
     * Caches the agenda views found by id in the fragment's root view. The pager is public, the
     * picker is reached through getCalendarPicker, and the empty-state views are read only by the
     * enclosing class.
     */
    public class AgendaViewHolder extends NavFragmentViewHolder {
        public final ViewPager pager;
        private final CalendarPicker calendarPicker;
        private final ImageView noDataImage;
        private final TextView noDataDescription;

        public AgendaViewHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.sessions_pager);
            calendarPicker = view.findViewById(R.id.flCalendar);
            noDataImage = view.findViewById(R.id.noDataImage);
            noDataDescription = view.findViewById(R.id.noDataDescription);
        }

        public CalendarPicker getCalendarPicker() {
            return calendarPicker;
        }
    }
}
