package com.prirero.android.ui.views.FastRenderingEditText;

import android.text.Layout;

/**
 * Keeps, for each laid-out line of the shown page, whether it begins a new text line (rather
 * than continuing a wrapped one) and the number of that text line in the whole text.
 */
public class LineUtils {

    private boolean[] hasNewLine = new boolean[0];
    private int[] realLines = new int[0];

    public void updateHasNewLineArray(int startingLine, int lineCount, Layout layout, String text) {
        // The arrays are replaced on every call; with no layout they stay all false and 0.
        hasNewLine = new boolean[lineCount];
        realLines = new int[lineCount];
        if (layout == null || lineCount == 0) {
            return;
        }
        int realLine = startingLine;
        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            boolean startsTextLine = i == 0 || (lineStart > 0 && lineStart <= text.length()
                    && text.charAt(lineStart - 1) == '\n');
            hasNewLine[i] = startsTextLine;
            if (startsTextLine && i > 0) {
                realLine++;
            }
            realLines[i] = realLine;
        }
    }

    public boolean[] getGoodLines() {
        // This returns the array itself, which the next update replaces.
        return hasNewLine;
    }

    public int[] getRealLines() {
        return realLines;
    }
}
