/*
 * Adapts a list of search results to list rows. Each row shows a one-based page label and a text
 * snippet with the matched range highlighted. getView inflates the given layout only when no view
 * is recycled. It paints the row background and caches the two text views in a holder stored as
 * the view's tag, so later binds only set text. The highlight colors are built once as two spans
 * that every row reuses.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** Adapter which displays search results. */
public final class SearchResultAdapter extends BaseAdapter {

    /**
     * Plain color values read once per inflated row or once in the constructor, so changing them
     * later does not restyle existing rows.
     */
    public static final class SearchItemStyle {
        public int itemBackgroundColor;
        public int pageTextColor;
        public int snippetTextColor;
        public int highlightBackgroundColor;
        public int highlightTextColor;
    }

    static final class SearchResultViewHolder {
        @Nullable public final TextView snippetView;
        @Nullable public final TextView pageView;

        /**
         * Either view may be missing from the layout; the text colors are applied here only once,
         * because the holder is created only for a newly inflated view.
         */
        private SearchResultViewHolder(
                @Nullable final TextView pageView,
                @Nullable final TextView snippetView,
                @NonNull final SearchItemStyle searchItemStyle) {
            this.snippetView = snippetView;
            this.pageView = pageView;

            if (this.snippetView != null) {
                this.snippetView.setTextColor(searchItemStyle.snippetTextColor);
            }

            if (this.pageView != null) {
                this.pageView.setTextColor(searchItemStyle.pageTextColor);
            }
        }
    }

    @NonNull private final LayoutInflater inflater;

    /**
     * One span instance of each kind is shared by every row's text.
     */
    @NonNull public final BackgroundColorSpan backgroundSpan;
    @NonNull public final ForegroundColorSpan foregroundSpan;

    private final View anchorView;

    private final int layoutResId;
    private SearchItemStyle style;

    /**
     * Mutable backing list; as with any BaseAdapter, changes show only after notifyDataSetChanged.
     */
    public final List<SearchResult> results = new ArrayList<>();

    public SearchResultAdapter(final View anchorView, @NonNull final SearchItemStyle style, @LayoutRes final int layoutResId) {
        this.anchorView = anchorView;
        // The inflater and the page-label context both come from the anchor view's context, so
        // rows are themed like that view.
        inflater = (LayoutInflater) this.anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        backgroundSpan = new BackgroundColorSpan(style.highlightBackgroundColor);
        foregroundSpan = new ForegroundColorSpan(style.highlightTextColor);

        this.style = style;
        this.layoutResId = layoutResId;
    }

    @Override
    public final int getCount() {
        return results.size();
    }

    @Override
    public final Object getItem(final int position) {
        return results.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // IDs follow the result's hashCode, so two results that hash alike get the same ID.
        return results.get(position).hashCode();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled view already carries its background and holder tag; only fresh views need
        // inflating and styling.
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            view.setBackgroundColor(style.itemBackgroundColor);
            view.setTag(new SearchResultViewHolder((TextView) view.findViewById(R.id.pspdf__search_item_page),
                    (TextView) view.findViewById(R.id.pspdf__search_item_snippet), style));
        }

        final SearchResultViewHolder viewHolder = (SearchResultViewHolder) view.getTag();

        SearchResult searchResult = results.get(position);
        if (viewHolder.pageView != null) {
            //noinspection ConstantConditions
           viewHolder.pageView.setText(ResourceStrings.getLocalizedFormattedString(anchorView.getContext(), R.string.pspdf__page_with_number,
                   viewHolder.pageView, searchResult.pageIndex + 1));
        }
        if (viewHolder.snippetView != null) {
            SearchResult.TextSnippet textSnippet = searchResult.snippet;
            if (textSnippet != null) {
                SpannableString text = new SpannableString(textSnippet.text);
                // The match range indexes into the snippet text, e.g. snippet "the quick fox" with
                // range 4..9 highlights "quick".
                final int start = textSnippet.rangeInSnippet.getStartPosition();
                final int end = textSnippet.rangeInSnippet.getEndPosition();
                // The background span is inclusive at both ends, so it grows with text inserted at
                // its edges, while the foreground span does not.
                text.setSpan(backgroundSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(foregroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.snippetView.setText(text);
            } else {
                // Clearing the text keeps a recycled row from showing the previous result's
                // snippet.
                viewHolder.snippetView.setText("");
            }
        }
        return view;
    }
}
