/*
 * Adds the text of one page to the accessibility events of its view, reading that text from the
 * document only when the document lock is free.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.pspdfkit.document.PdfDocument;

import java.util.concurrent.locks.Lock;

/**
 * Adds accessibility information to a page.
 * The page text is fetched from the document and added to the populated accessibility event.
 */
public final class PageAccessibilityDelegate extends AccessibilityDelegateCompat {

  private final PdfDocument document;
  private final int pageIndex;

  public PageAccessibilityDelegate(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
    this.document = document;
    this.pageIndex = pageIndex;
  }

  @Override
  public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
    super.onPopulateAccessibilityEvent(host, event);

    Lock lock = document.getInternal().getDocumentLock();
    // tryLock returns at once, so when another thread holds the lock the event gets no page text
    // instead of waiting. Empty text is likewise not added.
    if (lock.tryLock()) {
      try {
        String text = document.getPageText(pageIndex);
        if (!TextUtils.isEmpty(text)) {
          event.getText().add(text);
        }
      } finally {
        lock.unlock();
      }
    }
  }
}
