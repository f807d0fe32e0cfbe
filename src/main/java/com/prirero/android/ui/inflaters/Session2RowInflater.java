/*
 * Binds the second style of session row: start and end times, a tag, a registered checkmark, an
 * expander, a side bar and a separator on top of the base session views. setupViews sets text,
 * visibility and RelativeLayout rules from a Session2RowInfo. themeView then styles the views from
 * a deep copy of the row directives, after first replacing this row's placeholder entries with row
 * values or removing them. Most setupViews branches set their views both ways, so a recycled
 * holder carries little over from its previous row. The values come from
 * Session2RowInfoCalculator, whose public key constants also drive the placeholder checks.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.inflaters.rowinfo.Session2RowInfo;
import com.prirero.android.utils.PrireRoLog;

/**
 * Inflates a session row view for list views
 *
 */
public class Session2RowInflater extends BaseSessionRowInflater<Session2RowInflater.SessionRowViewHolder, Session2RowInfo> {

    @Override
    public SessionRowViewHolder createViewHolder(View inflatedView) {

        // Any lookup may return null when the layout lacks the id; the later methods check each
        // field before use.
        SessionRowViewHolder viewHolderItem = new SessionRowViewHolder(inflatedView);
        viewHolderItem.itemView = inflatedView;

        viewHolderItem.titleView = (TextView) inflatedView.findViewById(R.id.title);
        viewHolderItem.subtitleView = inflatedView.findViewById(R.id.subtitle);
        viewHolderItem.imageView = (ImageView) inflatedView.findViewById(R.id.image);
        viewHolderItem.badgeView = inflatedView.findViewById(R.id.badge);
        viewHolderItem.startTV = inflatedView.findViewById(R.id.start);
        viewHolderItem.endTV = inflatedView.findViewById(R.id.end);
        viewHolderItem.tagTV = inflatedView.findViewById(R.id.tag);
        viewHolderItem.hourLayout = inflatedView.findViewById(R.id.layout_hours);
        viewHolderItem.checkmark = inflatedView.findViewById(R.id.checkmark);
        viewHolderItem.expander = inflatedView.findViewById(R.id.expander);
        viewHolderItem.number = inflatedView.findViewById(R.id.number);
        viewHolderItem.separator = inflatedView.findViewById(R.id.separator);
        viewHolderItem.sideBar = inflatedView.findViewById(R.id.side_bar);

        return viewHolderItem;
    }

    @Override
    public void setupViews(final SessionRowViewHolder viewHolder, final Session2RowInfo data) {
        super.setupViews(viewHolder, data);


        String start = data.start;
        String end = data.end;
        String fullLineTitle = data.fullLineTitle;
        String tag = data.tag;
        String registered = data.registered;

        // Up top we determine the max number of lines that the subtitle can be
        // TODO: We could just use ellipizing text view.
        if (viewHolder.titleView != null && viewHolder.subtitleView != null && viewHolder.titleView.getLineCount() == 1) {
            // Reached only when both title and subtitle exist and the title shows exactly one
            // line. getLineCount is 0 before the title is laid out, so a title that has not been
            // measured yet falls to the one-line branch.
            viewHolder.subtitleView.setMaxLines(2);
        } else if (viewHolder.subtitleView != null) {
            // Also reached when titleView is null, and then the subtitle is limited to one line.
            viewHolder.subtitleView.setMaxLines(1);

        }

        // Empty start, end or tag values use GONE, so the view gives up its space instead of
        // leaving a gap as INVISIBLE would.
        if (viewHolder.startTV != null) {

            // A theme that hides the view hides it again in themeView, which runs after this.
            if (checkVisibility(viewHolder.startTV, start)) {
                viewHolder.startTV.setText(start);
                viewHolder.startTV.setVisibility(View.VISIBLE);

            } else {
                viewHolder.startTV.setVisibility(View.GONE);
            }
        }

        if (viewHolder.endTV != null) {
            if (checkVisibility(viewHolder.endTV, end)) {
                viewHolder.endTV.setText(end);
                viewHolder.endTV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.endTV.setVisibility(View.GONE);
            }
        }

        if (viewHolder.tagTV != null) {
            if (checkVisibility(viewHolder.tagTV, tag)) {
                viewHolder.tagTV.setText(tag);
                viewHolder.tagTV.setVisibility(View.VISIBLE);

            } else {
                viewHolder.tagTV.setVisibility(View.GONE);
            }
        }

        // A full-line title hides the hour column and moves tag and subtitle under the title.
        // Rows without one show the hour column again and put back the layout's rules.
        if (!Strings.isNullOrEmpty(fullLineTitle)) {

            if (viewHolder.hourLayout != null) {
                viewHolder.hourLayout.setVisibility(LinearLayout.GONE);
            }
            // The subtitle is moved to the right of the tag only when a tag view exists; without
            // one, its RIGHT_OF rule stays as it was last set.
            if (viewHolder.tagTV != null) {

                // Full-line title: place the tag below the title and the subtitle right of the tag.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tagTV.getLayoutParams();

                // addRule replaces any earlier BELOW anchor, so switching between full-line and
                // normal rows overwrites the rule left by the previous bind.
                params.addRule(RelativeLayout.BELOW, R.id.title);
                viewHolder.tagTV.setLayoutParams(params);

                if (viewHolder.subtitleView != null) {
                    RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) viewHolder.subtitleView.getLayoutParams();
                    subtitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.tag);
                    viewHolder.subtitleView.setLayoutParams(subtitleParams);
                }
            }
        } else {
            if (viewHolder.hourLayout != null) {
                viewHolder.hourLayout.setVisibility(LinearLayout.VISIBLE);
            }
            if (viewHolder.tagTV != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tagTV.getLayoutParams();
                // Puts the tag back below the subtitle, undoing a BELOW title rule that a
                // full-line row may have left on this recycled view.
                params.addRule(RelativeLayout.BELOW, R.id.subtitle);
                viewHolder.tagTV.setLayoutParams(params);
            }
            if (viewHolder.subtitleView != null) {
                RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) viewHolder.subtitleView.getLayoutParams();
                // An anchor of 0 clears the RIGHT_OF rule, so the subtitle no longer sits beside
                // the tag.
                subtitleParams.addRule(RelativeLayout.RIGHT_OF, 0);
                viewHolder.subtitleView.setLayoutParams(subtitleParams);
            }
        }

        // Presence, not content, decides here: any non-empty registered string shows the
        // checkmark, and null or empty hides it.
        if (!Strings.isNullOrEmpty(registered)) {
            if (viewHolder.checkmark != null) {
                viewHolder.checkmark.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.checkmark != null) {
                viewHolder.checkmark.setVisibility(View.GONE);
            }
        }

        if (viewHolder.expander != null) {
            // The expander is made visible on every bind, whatever the row's data.
            viewHolder.expander.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void themeView(final Session2RowInflater.SessionRowViewHolder viewHolder, final Session2RowInfo data) {
        super.themeView(viewHolder, data);
        JsonNode rowDirectives = getRowDirectives().deepCopy();

        // Must run before theming because it rewrites the directive nodes in place. It works on
        // a per-row copy, so other rows still see the original templates.
        addMustachedPerRowThemeOverride(rowDirectives, data);

        if (viewHolder.startTV != null) {
            Themer.themeTextView("datetime", viewHolder.startTV, rowDirectives);
        }

        if (viewHolder.endTV != null) {
            try {
                // The end time is themed with the datetime section's secondary subtree passed in
                // place of the row directives, so it can look different from the start time. If
                // the directives have no datetime section, get returns null and the call throws.
                // The exception is then logged at debug level and endTV keeps its earlier styling.
                JsonNode secondary = rowDirectives.get("datetime").path(Themer.SpecificThemeSelector.Secondary.getText());
                Themer.themeTextView("datetime", viewHolder.endTV, secondary);
            } catch (Exception e) {
                PrireRoLog.d(TAG, "unable to apply secondary on datetime");
            }
        }

        if (viewHolder.tagTV != null) {
            Themer.themeTextView("tag", viewHolder.tagTV, rowDirectives);
        }

        if (viewHolder.sideBar != null) {
            // The side bar takes its background from the image_view section, whose
            // background_color may already hold this row's tag color.
            Themer.themeBackgroundView("image_view", viewHolder.sideBar, rowDirectives);
        }

        if (viewHolder.checkmark != null) {
            // The checkmark is themed from getRowDirectives rather than the per-row copy, so
            // placeholder overrides do not reach it.
            Themer.themeCheckmarkRight(viewHolder.checkmark, getRowDirectives());
        }

        if (viewHolder.number != null) {
            // The number view shares the tag section's text styling.
            Themer.themeTextView("tag", viewHolder.number, rowDirectives);
        }
        if (viewHolder.expander != null) {
            Themer.themeExpander("title", viewHolder.expander, rowDirectives);
        }

        if (viewHolder.separator != null) {
            Themer.themeBottomBorder(viewHolder.separator, rowDirectives);
        }
    }

    /**
     * Rewrites three placeholder directives in the given tree in place:
     * image_view.background_color, tag.font_color and datetime._secondary.hidden. If the row has a
     * value and the directive text contains the matching calculator key, the row value replaces
     * the directive. For example, a background_color of "{{tag_color}}" with tagColor "#3366CC"
     * becomes "#3366CC". Otherwise a value that still contains "{" is removed, so unfilled
     * template text is not applied as a theme value. A missing node's asText has no key or brace,
     * so absent sections match neither branch.
     */
    private void addMustachedPerRowThemeOverride(JsonNode rowDirectives, Session2RowInfo data) {

        String background = rowDirectives.path("image_view").path("background_color").asText();
        if (!Strings.isNullOrEmpty(data.tagColor) && background.contains(Session2RowInfoCalculator.TAG_COLOR)) {
            ((ObjectNode) rowDirectives.get("image_view")).put("background_color", data.tagColor);
        } else if (background.contains("{")) {
            ((ObjectNode) rowDirectives.get("image_view")).remove("background_color");
        }

        String color = rowDirectives.path("tag").path("font_color").asText();
        if (!Strings.isNullOrEmpty(data.tagFontColor) && color.contains(Session2RowInfoCalculator.TAG_FONT_COLOR)) {
            ((ObjectNode) rowDirectives.get("tag")).put("font_color", data.tagFontColor);
        } else if (color.contains("{")) {
            ((ObjectNode) rowDirectives.get("tag")).remove("font_color");
        }

        // endDateHidden is checked against null rather than for emptiness because the calculator
        // stores it as a parsed Boolean.
        String hidden = rowDirectives.path("datetime").path("_secondary").path("hidden").asText();
        if (data.endDateHidden != null && hidden.contains(Session2RowInfoCalculator.END_DATE_HIDDEN)) {
            ((ObjectNode) rowDirectives.get("datetime").get("_secondary")).put("hidden", data.endDateHidden);
        } else if (hidden.contains("{") && rowDirectives.get("datetime") != null && rowDirectives.get("datetime").get("_secondary") != null) {
            ((ObjectNode) rowDirectives.get("datetime").get("_secondary")).remove("hidden");

        }


    }

    /**
     * Returns true only for non-empty text; a view that an earlier row hid is shown again.
     */
    protected boolean checkVisibility(View view, String value) {
        return !Strings.isNullOrEmpty(value);
    }

    /**
     * The fields are public, and each may be null when the layout lacks its id; setupViews and
     * themeView check each one before use.
     */
    public static class SessionRowViewHolder extends BaseSessionRowViewHolder {
        public TextView startTV;
        public TextView endTV;
        public TextView tagTV;
        public LinearLayout hourLayout;
        public ImageView checkmark;
        public ImageView expander;
        public View sideBar;
        public TextView number;
        public View separator;

        public SessionRowViewHolder(View rowView) {
            super(rowView);
        }
    }
}
