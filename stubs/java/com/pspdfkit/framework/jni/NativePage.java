// Stand-in for the PDF engine's page (not served): called members only.
// The stand-in engine parses no content: pages have a media box and no text.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import com.pspdfkit.datastructures.Range;

import java.util.List;

public final class NativePage {

    private final RectF mediaBox;

    public NativePage(RectF mediaBox) {
        this.mediaBox = mediaBox;
    }

    /**
     * Any box asked gives the media box, unlike the engine.
     */
    public RectF getBox(NativePdfBox box) {
        return new RectF(mediaBox);
    }

    public TextParser getTextParser() {
        return new TextParser();
    }

    public static final class TextParser {

        public String textForRange(int start, int end) {
            return "";
        }

        public String getTextForRanges(List<Range> ranges) {
            return "";
        }
    }
}
