/*
 * Binds the first style of session row: a tag, a start time, a colored track indicator, a
 * registered checkmark, an expander and a separator on top of the base session views. setupViews
 * sets text, visibility and colors from a SessionRowInfo, and themeView applies the row directive
 * styling to the same views after the base theming. Every extra view is null-checked, so layouts
 * without any of these ids still bind. The values come from SessionRowInfoCalculator.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.inflaters.rowinfo.SessionRowInfo;
import com.prirero.android.utils.PrireRoLog;

/**
 * Inflates a session row view for list views
 *
 */
public class SessionRowInflater extends BaseSessionRowInflater<SessionRowInflater.SessionRowViewHolder, SessionRowInfo>
{

//////////////////////////////////
//
// OVerridden Methods
//
//////////////////////////////////

    @Override
    public SessionRowViewHolder createViewHolder(View inflatedView)
    {

        SessionRowViewHolder viewHolderItem = new SessionRowViewHolder(inflatedView);
        viewHolderItem.itemView = inflatedView;

        viewHolderItem.titleView = (TextView) inflatedView.findViewById(R.id.title);
        viewHolderItem.subtitleView = inflatedView.findViewById(R.id.subtitle);
        viewHolderItem.imageView = (ImageView) inflatedView.findViewById(R.id.image);
        viewHolderItem.badgeView = inflatedView.findViewById(R.id.badge);
        viewHolderItem.tag = inflatedView.findViewById(R.id.tag);
        viewHolderItem.start = inflatedView.findViewById(R.id.start);
        viewHolderItem.trackIndicator = inflatedView.findViewById(R.id.track_indicator);
        viewHolderItem.checkmark = inflatedView.findViewById(R.id.image_orange_check);
        viewHolderItem.expander = inflatedView.findViewById(R.id.expander);
        viewHolderItem.separator = inflatedView.findViewById(R.id.separator);

        return viewHolderItem;
    }

    @Override
    public void setupViews(final SessionRowViewHolder viewHolder, final SessionRowInfo data)
    {
        super.setupViews(viewHolder, data);

        String tagText = data.tag;
        String tagColor = data.tagColor;
        String tagTitleColor = data.tagTitleColor;
        String borderColor = data.tagBorderColor;
        String indicatorColor = data.trackIndicatorColor;
        JsonNode rowDirectives = getRowDirectives();

        if (viewHolder.tag != null)
        {
            // A non-empty tag is shown and styled with the row's tag, border and title colors
            // through themeTagTextView. An empty one becomes INVISIBLE and keeps its space.
            if(!Strings.isNullOrEmpty(tagText))
            {
                viewHolder.tag.setText(tagText);
                viewHolder.tag.setVisibility(View.VISIBLE);
                Themer.themeTagTextView("tag", viewHolder.tag, rowDirectives, tagColor, borderColor, tagTitleColor);
            }
            else
            {
                viewHolder.tag.setVisibility(View.INVISIBLE);
            }

        }

        String startText = data.start;
        if (viewHolder.start != null)
        {
            if(!Strings.isNullOrEmpty(startText))
            {
                viewHolder.start.setText(startText);
                viewHolder.start.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.start.setVisibility(View.INVISIBLE);
            }
        }

        ThemeHelper themeHelper = getThemeHelper();
        if (viewHolder.trackIndicator != null)
        {
            // The indicator background prefers track_indicator_color and falls back to tag_color.
            // For example, an empty indicator color with a tag color of "#00AA00" gives the
            // indicator "#00AA00". If both are empty, the background is left unchanged.
            if (!Strings.isNullOrEmpty(indicatorColor))
            {
                themeHelper.setBackgroundColor(indicatorColor, viewHolder.trackIndicator);
            }
            else if (!Strings.isNullOrEmpty(tagColor))
            {
                themeHelper.setBackgroundColor(tagColor, viewHolder.trackIndicator);
            }
        }


        if (viewHolder.checkmark != null)
        {
            // Hidden first so a recycled row does not keep the previous row's checkmark. Only a
            // registered value of "true", in any letter case, shows it; null or any other text
            // leaves it hidden.
            viewHolder.checkmark.setVisibility(View.GONE);
            try
            {
                boolean registered = Boolean.parseBoolean(data.registered);
                if (registered)
                {
                    viewHolder.checkmark.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                PrireRoLog.w(TAG, "Unable to parse boolean from registered string");
            }
        }
    }

    @Override
    public void themeView(final SessionRowViewHolder viewHolder, final SessionRowInfo data)
    {
        super.themeView(viewHolder, data);

        JsonNode rowDirectives = getRowDirectives();

        if (viewHolder.tag != null)
        {
            Themer.themeTextView("tag", viewHolder.tag, rowDirectives);
        }

        if (viewHolder.start != null)
        {
            Themer.themeTextView("datetime", viewHolder.start, rowDirectives);
        }

        if (viewHolder.trackIndicator != null)
        {
            // The indicator's background is themed from the track_tag section.
            Themer.themeBackgroundView("track_tag", viewHolder.trackIndicator, rowDirectives);
        }

        if (viewHolder.checkmark != null)
        {
            Themer.themeCheckmark(viewHolder.checkmark, rowDirectives);
        }

        if (viewHolder.expander != null)
        {
            Themer.themeExpander("title", viewHolder.expander, rowDirectives);
        }

        if (viewHolder.separator != null)
        {
            // The separator uses the navigation-level theme directives, not the row directives
            // used by the other views.
            Themer.themeBottomBorder(viewHolder.separator, getNavThemeDirectives());
        }
    }

    /**
     * The fields are package-private and may be null when the layout lacks the id.
     */
    public static class SessionRowViewHolder extends BaseSessionRowViewHolder
    {
        TextView tag;
        TextView start;
        View trackIndicator;
        ImageView checkmark;
        ImageView expander;
        View separator;

        public SessionRowViewHolder(View rowView)
        {
            super(rowView);
        }
    }

}
