// Stand-in for the PDF SDK's PageItem (not served): called members only.

package com.pspdfkit.framework;

/** An item that belongs to one page of the document. */
public class PageItem {
    public final int pageIndex;

    public PageItem(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
