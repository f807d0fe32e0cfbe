package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class PdfFragmentViewCoordinator$10 implements PdfFragmentViewCoordinator.ViewAction {
    final  PdfFragmentViewCoordinator this$0;
    final  boolean val$enabled;

    public PdfFragmentViewCoordinator$10(PdfFragmentViewCoordinator this$0, boolean enabled) {
        this.this$0 = this$0;
        this.val$enabled = enabled;
    }

    @Override
    public void run(@NonNull FrameLayout frameLayout, @NonNull PdfPasswordView pdfPasswordView, @NonNull View view, @NonNull DocumentView documentView) {
        // Applied only once the views are ready, through the coordinator's runWhenReady queue, so
        // it can be requested before the DocumentView exists.
        documentView.setScrollingEnabled(this.val$enabled);
    }
}
