/*
 * Binds the search fragment's list, empty label and spinner, themes them from the nav directives
 * and forwards row taps to the fragment. The constructor only themes the views. setupViews must
 * run later to attach the empty view, set its text and install the click handler. The click
 * handler reads the adapter field when a row is tapped, so setAdapter must have run before taps
 * can reach rows. Each setAdapter call builds a fresh adapter from the given nav doc and puts it
 * on the list.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.BaseModelAdapter;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

/**
 * The search screen: a list of result rows rendered by the nav doc's row templates, a spinner
 * while a search runs and a "no results" label while the list is empty. Tapping a row runs the
 * nav doc's events with that row's values.
 */
public class SearchFragmentView extends NavFragmentView<RenderableNavDoc, SearchNavFragment> {

    protected static final String TAG = SearchFragmentView.class.getSimpleName();

    private final SearchViewHolder viewHolder;
    private BaseModelAdapter<RenderableNavDoc> adapter;

    public SearchFragmentView(SearchNavFragment frg, RenderableNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        viewHolder = new SearchViewHolder(fragmentView);
        themeViews();
    }

    @Override
    public SearchViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setAdapter(RenderableNavDoc navDoc) {
        // The adapter is built with the fragment view's context. Any earlier adapter is replaced,
        // not updated.
        adapter = new BaseModelAdapter<>(getView().getContext(), navDoc);
        viewHolder.list.setAdapter(adapter);
    }

    public BaseModelAdapter<RenderableNavDoc> getAdapter() {
        return adapter;
    }

    @Override
    public void setupViews() {
        // ListView shows the empty view whenever its adapter is missing or empty, so the label
        // also appears before setAdapter is called.
        viewHolder.list.setEmptyView(viewHolder.empty);
        viewHolder.empty.setText(getTrHelper().find("list_nav.noresults.title"));
        viewHolder.list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter field is read at tap time, so a replaced adapter serves later taps. A
            // row that comes back null runs no events.
            BaseRowInfo rowInfo = adapter.getItem(position);
            if (rowInfo != null) {
                getNavFragment().executeEvents(rowInfo.rawData);
            }
        });
        setupToolBar();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();
        // Guards a call made before the constructor has assigned the holder.
        if (viewHolder == null) {
            return;
        }
        final JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeList("list", viewHolder.list, navDirectives, true);
        // Jackson's path returns a missing node instead of null when empty_view is absent, so the
        // label can be themed without a check.
        Themer.themeTextView("title", viewHolder.empty, navDirectives.path("empty_view"));
        if (viewHolder.spinner != null) {
            Themer.themeEndlessProgressWheel("spinner", viewHolder.spinner, navDirectives);
        }
    }

    public static class SearchViewHolder extends NavFragmentViewHolder {
        protected final ListView list;
        protected final TextView empty;
        protected final ProgressBar spinner;

        public SearchViewHolder(View view) {
            super(view);
            list = view.findViewById(R.id.list);
            empty = view.findViewById(R.id.empty);
            spinner = view.findViewById(R.id.search_spinner);
        }

        public ProgressBar getSpinner() {
            return spinner;
        }
    }
}
