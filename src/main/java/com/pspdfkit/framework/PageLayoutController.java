/*
 * Precomputes a view-scaled size for every document page and stores it in pageSizes, with list
 * index equal to page number, for subclasses to read. No page has a facing page in this layout.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Base layout that pre-computes page sizes scaled to the view.
 */
public abstract class PageLayoutController extends BaseDocumentLayout {

  protected List<Size> pageSizes;
  protected boolean fitToPage;

  public PageLayoutController(@NonNull DocumentView documentView, int viewWidth, int viewHeight,
                              float minZoom, float maxZoom, int gap, boolean fitToPage) {
    super(documentView, viewWidth, viewHeight, 1f, minZoom, maxZoom, gap);
    this.fitToPage = fitToPage;

    // pre-calculate page size and store
    final int pageCount = document.getPageCount();
    pageSizes = new ArrayList<>(pageCount);
    for (int i = 0; i < pageCount; i++) {
      float pageWidth;
      float pageHeight;
      Size pageSize = document.getPageSize(i);
      pageWidth = pageSize.width;
      pageHeight = pageSize.height;
      float scale;
      if (this.fitToPage) {
        // fitToPage takes the smaller ratio so the whole page fits the view; otherwise the page
        // fills the view width and may run past the view's height. Example: view 1000x1500 and
        // page 500x1000 give 1000x2000 by width, or 750x1500 with fitToPage.
        scale = Math.min(this.viewWidth / pageWidth, this.viewHeight / pageHeight);
      } else {
        scale = this.viewWidth / pageWidth;
      }
      pageSizes.add(new Size((int) (pageWidth * scale), (int) (pageHeight * scale)));
    }
  }

  @Override
  public final int getFacingPage(@IntRange(from = -1) int page) {
    return -1;
  }
}
