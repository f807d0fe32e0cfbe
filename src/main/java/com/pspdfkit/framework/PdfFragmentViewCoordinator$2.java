package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class PdfFragmentViewCoordinator$2 implements PdfFragmentViewCoordinator.ViewAction {
    final  PdfFragmentViewCoordinator this$0;
    final  boolean val$enabled;

    public PdfFragmentViewCoordinator$2(PdfFragmentViewCoordinator this$0, boolean enabled) {
        this.this$0 = this$0;
        this.val$enabled = enabled;
    }

    @Override
    public void run(@NonNull FrameLayout frameLayout, @NonNull PdfPasswordView pdfPasswordView, @NonNull View view, @NonNull DocumentView documentView) {
        // Like the scrolling action, this is deferred until the DocumentView exists and then only
        // toggles zooming with the captured flag.
        documentView.setZoomingEnabled(this.val$enabled);
    }
}
