// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.search.SearchResult;

import java.util.List;

/** A search view's callbacks. */
public interface PdfSearchView {
    interface Listener {
        void onSearchStarted(@NonNull String query);

        void onMoreSearchResults(@NonNull List<SearchResult> results);

        void onSearchCompleted();

        void onSearchError(@NonNull Throwable error);

        void onSearchCleared();

        void onSearchResultSelected(@Nullable SearchResult result);
    }
}
