/*
 * Agenda row that draws a banner image with optional title, start and end text over it. Binding
 * acts only on a BannerAgendaViewHolder and leaves any other holder untouched. The image loads
 * from banner_url using the listener from ImageHelper. The text container shows only when some
 * text is set, and the title's left margin grows when times are present.
 */
package com.prirero.android.models.agenda;

import android.view.View;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;

public class BannerAgendaRowInfo extends BaseAgendaRowInfo {
    private static final long serialVersionUID = 7184085102234557863L;

    @JsonProperty("banner_url")
    private String bannerUrl;

    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder holderToBind, int position) {
        if (holderToBind instanceof AgendaDayRecyclerAdapter.BannerAgendaViewHolder) {
            AgendaDayRecyclerAdapter.BannerAgendaViewHolder holder = (AgendaDayRecyclerAdapter.BannerAgendaViewHolder) holderToBind;
            ImageLoader.getInstance().displayImage(bannerUrl, holder.imageView, ImageHelper.getHideOnFailImageListener());
            holder.containerLayout.setVisibility(hasElements() ? View.VISIBLE : View.GONE); //hide container layout if title/start/end aren't set
            holder.title.setText(title);
            RelativeLayout.LayoutParams titleParams  = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            // With start or end set the title sits 80 density units in to leave room for the
            // times, otherwise 8; DeviceHelper.fromDensity scales the value before it becomes an
            // int margin.
            titleParams.leftMargin = (int) DeviceHelper.fromDensity(hasTimes() ? 80f : 8f);
            holder.title.setLayoutParams(titleParams);
            holder.start.setText(start);
            holder.end.setText(end);
            // Both calls use the Regular font file; only the weight differs, Bold for the title
            // and Regular for the times.
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), holder.title);
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), holder.start, holder.end);
        }
    }

    /**
     * True when at least one of title, start or end is non-empty; all three null or empty hides
     * the container.
     */
    private boolean hasElements() {
        return !Strings.isNullOrEmpty(title) || !Strings.isNullOrEmpty(start) || !Strings.isNullOrEmpty(end);
    }

    private boolean hasTimes() {
        return (!Strings.isNullOrEmpty(start) || !Strings.isNullOrEmpty(end));
    }
}
