// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document.search;

import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextBlock;

/** One match of a text search. */
public class SearchResult {
    public final int pageIndex;
    @NonNull public final TextBlock textBlock;
    @NonNull public final TextSnippet snippet;

    public SearchResult(int pageIndex, @NonNull TextBlock textBlock, @NonNull TextSnippet snippet) {
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
        this.snippet = snippet;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchResult)) return false;
        SearchResult r = (SearchResult) o;
        return r.pageIndex == pageIndex && r.textBlock.range.getStartPosition() == textBlock.range.getStartPosition()
                && r.textBlock.range.getLength() == textBlock.range.getLength();
    }

    @Override
    public int hashCode() {
        return (pageIndex * 31 + textBlock.range.getStartPosition()) * 31 + textBlock.range.getLength();
    }

    /** Text around a match and where the match lies in it. */
    public static class TextSnippet {
        @NonNull public final String text;
        @NonNull public final Range rangeInSnippet;

        public TextSnippet(@NonNull String text, @NonNull Range rangeInSnippet) {
            this.text = text;
            this.rangeInSnippet = rangeInSnippet;
        }
    }
}
