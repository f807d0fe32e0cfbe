// Stand-in for the PDF viewer SDK's search view (not served): called members only.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.SearchResultAdapter;
import com.pspdfkit.listeners.DocumentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A search box over a list of results. Typing searches every page's text; picking a result tells
 * the listener and closes the view. The fragment registers it as a document listener.
 */
public class PdfSearchViewModular extends LinearLayout implements PdfSearchView, DocumentListener {
    private final EditText queryView;
    private final ListView resultsView;
    private final SearchResultAdapter adapter;
    @Nullable private PdfDocument document;
    @Nullable private PdfSearchView.Listener listener;

    public PdfSearchViewModular(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
        queryView = new EditText(context);
        queryView.setId(R.id.pspdf__search_edit_text);
        queryView.setSingleLine(true);
        addView(queryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        resultsView = new ListView(context);
        resultsView.setId(R.id.pspdf__search_list_view);
        addView(resultsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        SearchResultAdapter.SearchItemStyle style = new SearchResultAdapter.SearchItemStyle();
        style.itemBackgroundColor = Color.WHITE;
        style.pageTextColor = Color.DKGRAY;
        style.snippetTextColor = Color.BLACK;
        style.highlightBackgroundColor = Color.YELLOW;
        style.highlightTextColor = Color.BLACK;
        adapter = new SearchResultAdapter(this, style, R.layout.pspdf__search_item);
        resultsView.setAdapter(adapter);
        resultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                selectResult(adapter.results.get(position));
            }
        });
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    public void setSearchViewListener(@Nullable PdfSearchView.Listener listener) {
        this.listener = listener;
    }

    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration,
                            @NonNull EventBus eventBus) {
        this.document = document;
    }

    /** Searches every page for the query and shows the results; an empty query clears them. */
    public void search(@NonNull String query) {
        adapter.results.clear();
        if (listener != null) {
            listener.onSearchCleared();
        }
        if (document != null && !query.trim().isEmpty()) {
            if (listener != null) {
                listener.onSearchStarted(query);
            }
            // Every page is searched here, on the calling thread, before this method returns, and
            // onSearchError is never sent; the SDK's search view runs its search in the background
            // instead.
            for (int page = 0; page < document.getPageCount(); page++) {
                List<SearchResult> pageResults = document.searchPage(page, query.trim());
                if (!pageResults.isEmpty()) {
                    adapter.results.addAll(pageResults);
                    if (listener != null) {
                        listener.onMoreSearchResults(new ArrayList<>(pageResults));
                    }
                }
            }
            if (listener != null) {
                listener.onSearchCompleted();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The results of the last search. */
    @NonNull
    public List<SearchResult> getSearchResults() {
        return new ArrayList<>(adapter.results);
    }

    /** Picks a result as a tap on it would: tells the listener and closes the view. */
    public void selectResult(@NonNull SearchResult result) {
        if (listener != null) {
            listener.onSearchResultSelected(result);
        }
        hide();
    }

    public void show() {
        setVisibility(VISIBLE);
        queryView.requestFocus();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    // DocumentListener: a newly loaded document replaces the searched one.

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        this.document = document;
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument document) {
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
                               @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scale) {
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {
    }
}
