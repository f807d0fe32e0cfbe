package com.pspdfkit.framework;

import android.view.ViewTreeObserver;

public final class PdfFragmentViewCoordinator$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final  PdfFragmentViewCoordinator this$0;

    public PdfFragmentViewCoordinator$1(PdfFragmentViewCoordinator this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onGlobalLayout() {
        // Each layout pass emits 0; waiting actions need only the first emission, and the value
        // itself is not used.
        this.this$0.pageSubject.onNext(Integer.valueOf(0));
    }
}
