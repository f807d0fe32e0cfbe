package com.prirero.android.ui.views.FastRenderingEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a long text into pages that end on a line break, so the editor lays out one page at a
 * time. The editor shows the current page (the first one); getStartingLine is the number of text
 * lines before it.
 */
public class PageSystem {

    /**
     * Largest page in characters; a page only goes over it when one line is longer.
     */
    static final int PAGE_CHARS = 100000;

    private final List<String> pages = new ArrayList<>();
    private final List<Integer> startingLines = new ArrayList<>();
    private int currentPage = 0;

    public PageSystem(String text) {
        String remaining = text != null ? text : "";
        int lines = 0;
        // Because this is a do-while, null or empty text still gives one empty page, and
        // getMaxPage is 0.
        do {
            int end = remaining.length();
            if (end > PAGE_CHARS) {
                int lastBreak = remaining.lastIndexOf('\n', PAGE_CHARS);
                // The cut falls after the last '\n' at or before PAGE_CHARS. Failing that, it
                // falls after the first '\n' beyond it. With no '\n' at all, indexOf gives -1, so
                // end is 0 and the rest becomes one page.
                end = lastBreak >= 0 ? lastBreak + 1 : remaining.indexOf('\n', PAGE_CHARS) + 1;
                if (end <= 0) {
                    end = remaining.length();
                }
            }
            String page = remaining.substring(0, end);
            pages.add(page);
            // This records the breaks in all earlier pages; a first page with 2000 breaks makes
            // the second start at 2000.
            startingLines.add(lines);
            lines += countLineBreaks(page);
            remaining = remaining.substring(end);
        } while (!remaining.isEmpty());
    }

    private static int countLineBreaks(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    public int getMaxPage() {
        return pages.size() - 1;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getCurrentPageText() {
        return pages.get(currentPage);
    }

    public int getStartingLine() {
        return startingLines.get(currentPage);
    }
}
