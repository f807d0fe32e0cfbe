/*
 * Wraps one native page of a document at a fixed index and exposes its boxes and text. The native
 * page is fetched once at construction, and every later call goes through it. Text lookups go
 * through the page's text parser, by character range or by the ranges of given text blocks.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextBlock;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativePage;

import java.util.ArrayList;
import java.util.List;

public final class PageAccessor {
    @NonNull
    NativePage page;
    final int rotation;
    String text = null;
    private final NativeDocument document;
    private final int pageIndex;

    /**
     * The page is loaded eagerly here, so the document must already hold a page at this index when
     * the accessor is created.
     */
    PageAccessor(NativeDocument document, @IntRange(from = 0L) int pageIndex, int rotation) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.rotation = rotation;
        this.page = document.getPage(this.pageIndex);
    }

    @Nullable
    public final RectF getPageBox(@NonNull PdfBox box) {
        // The public box type is converted to its native counterpart before the lookup. The result
        // may be null, per the annotation.
        return this.page.getBox(NativeConverters.pdfBoxToNativePdfBox(box));
    }

    @NonNull
    public final String getTextForRange(int start, int end) {
        return this.page.getTextParser().textForRange(start, end);
    }

    @NonNull
    public final String getTextForBlocks(@NonNull List<TextBlock> textBlocks) {
        // Only each block's range is collected, in list order and sized to the block count, so the
        // text comes back in the order the blocks were given.
        ArrayList<Range> ranges = new ArrayList<>(textBlocks.size());

        for (TextBlock b : textBlocks) {
            ranges.add(b.range);
        }

        return this.page.getTextParser().getTextForRanges(ranges);
    }
}
