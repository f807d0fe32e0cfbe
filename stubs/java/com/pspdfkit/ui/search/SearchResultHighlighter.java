// Stand-in for the PDF viewer SDK's search highlighter (not served): called members only.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.framework.SearchResultHighlighterStyle;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.List;

/** Marks the search results on the pages, the selected one with a border. */
public class SearchResultHighlighter extends PdfDrawableProvider {
    @NonNull private final SearchResultHighlighterStyle style;
    private final List<SearchResult> results = new ArrayList<>();
    @Nullable private SearchResult selected;

    public SearchResultHighlighter(@NonNull Context context) {
        style = new SearchResultHighlighterStyle(context);
    }

    public void addSearchResults(@NonNull List<SearchResult> searchResults) {
        results.addAll(searchResults);
        notifyDrawablesChanged();
    }

    public void clearSearchResults() {
        results.clear();
        selected = null;
        notifyDrawablesChanged();
    }

    public void setSelectedSearchResult(@Nullable SearchResult result) {
        selected = result;
        notifyDrawablesChanged();
    }

    @Nullable
    public SearchResult getSelectedSearchResult() {
        return selected;
    }

    @NonNull
    public List<SearchResult> getSearchResults() {
        return new ArrayList<>(results);
    }

    @Nullable
    @Override
    public List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document,
                                                           int pageIndex) {
        List<PdfDrawable> drawables = new ArrayList<>();
        for (SearchResult result : results) {
            if (result.pageIndex != pageIndex) {
                continue;
            }
            for (RectF rect : result.textBlock.pageRects) {
                drawables.add(new HighlightDrawable(rect, result.equals(selected)));
            }
        }
        return drawables;
    }

    private final class HighlightDrawable extends PdfDrawable {
        private final RectF pdfRect;
        private final boolean isSelected;
        private final RectF screenRect = new RectF();
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

        HighlightDrawable(RectF pdfRect, boolean isSelected) {
            this.pdfRect = pdfRect;
            this.isSelected = isSelected;
            fill.setColor(style.backgroundColor);
            border.setColor(style.borderColor);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(style.borderWidth);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            getPDFToViewTransformation().mapRect(screenRect, pdfRect);
            screenRect.sort();
            screenRect.inset(-style.padding, -style.padding);
            float radius = Math.max(style.cornerRadiusMin, Math.min(style.cornerRadiusMax,
                    screenRect.height() * style.cornerRadiusToHeightRatio));
            canvas.drawRoundRect(screenRect, radius, radius, fill);
            if (isSelected) {
                canvas.drawRoundRect(screenRect, radius, radius, border);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
            border.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
            border.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
