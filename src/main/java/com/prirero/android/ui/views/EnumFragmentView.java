/*
 * Builds a scrolling vertical list of row views for an enum navigation document. setupViews
 * gathers header rows first, then element rows, has the row-view cache turn them into views with
 * the current theme directives, and places them in the content layout before setting up the
 * toolbar. The constructor binds the view holder and applies the theme at once. reThemeViews
 * rebuilds the rows and then re-themes the container, so a theme change reaches both the rows and
 * the surrounding views.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.EnumNavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.utils.ViewsCache;

import java.util.ArrayList;
import java.util.List;

public class EnumFragmentView extends NavFragmentView<EnumNavDoc, EnumNavFragment> {
    protected static final String TAG = EnumFragmentView.class.getSimpleName();
    /**
     * Lives as long as this view, so every setupViews call asks the same cache for its row views.
     */
    protected final ViewsCache mRowViewsCache = new ViewsCache();
    protected EnumViewHolder mViewHolder;

    public EnumFragmentView(EnumNavFragment frg, EnumNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        // The holder must exist before themeViews runs, because theming reads its scroll and
        // content views.
        mViewHolder = new EnumViewHolder(getView());
        themeViews();
    }

    public void clearAllViews() {
        mViewHolder.content.removeAllViews();
    }

    @Override
    public EnumFragmentView.EnumViewHolder getViewHolder() {
        return mViewHolder;
    }

    @Override
    public void setupViews() {
        final JsonNode navDirectives = getNavThemeDirectives();
        // Headers are added before elements, and this order is the order the rows appear on
        // screen.
        final List<RowNavDoc> childElements = new ArrayList<>();
        childElements.addAll(getNavDoc().getHeaders());
        childElements.addAll(getNavDoc().getElements());

        ArrayList<ViewGroup> rowViews = mRowViewsCache.getViewsForDocs(childElements, navDirectives);

        // Clearing first keeps repeated setupViews calls, such as the one in reThemeViews, from
        // stacking duplicate rows.
        mViewHolder.content.removeAllViews();
        for (ViewGroup rowView : rowViews) {
            // Android's addView throws if the child already has a parent, so a row view still
            // attached elsewhere is detached first.
            if (rowView.getParent() != null) {
                ((ViewGroup) rowView.getParent()).removeView(rowView);
            }

            mViewHolder.content.addView(rowView);
        }

        setupToolBar();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        final JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeEnumViewDivider("list", mViewHolder.content, navDirectives);
        Themer.themeScrollView("view", mViewHolder.scroll, navDirectives);
        themeToolBar();
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        // Rows are rebuilt before the container is re-themed, so both use the directives current
        // at this call.
        setupViews();
        themeViews();
    }

    protected class EnumViewHolder extends NavFragmentViewHolder {
        protected final ScrollView scroll;
        protected final LinearLayout content;

        /**
         * The layout must contain the scroller and content ids, or the later theming and row
         * insertion have no target.
         */
        public EnumViewHolder(View view) {
            super(view);
            scroll = view.findViewById(R.id.scroller);
            content = view.findViewById(R.id.content);
        }
    }
}
