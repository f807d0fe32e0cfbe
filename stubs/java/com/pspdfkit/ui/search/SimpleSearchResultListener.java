// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.search.SearchResult;

import java.util.List;

/** A search listener that does nothing; subclasses override what they need. */
public class SimpleSearchResultListener implements PdfSearchView.Listener {
    public SimpleSearchResultListener() {
    }

    @Override
    public void onSearchStarted(@NonNull String query) {
    }

    @Override
    public void onMoreSearchResults(@NonNull List<SearchResult> results) {
    }

    @Override
    public void onSearchCompleted() {
    }

    @Override
    public void onSearchError(@NonNull Throwable error) {
    }

    @Override
    public void onSearchCleared() {
    }

    @Override
    public void onSearchResultSelected(@Nullable SearchResult result) {
    }
}
