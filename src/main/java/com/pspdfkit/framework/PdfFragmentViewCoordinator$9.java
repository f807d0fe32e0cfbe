package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class PdfFragmentViewCoordinator$9 implements PdfFragmentViewCoordinator.ViewAction {
    final  PdfFragmentViewCoordinator this$0;
    final  int val$color;

    public PdfFragmentViewCoordinator$9(PdfFragmentViewCoordinator this$0, int color) {
        this.this$0 = this$0;
        this.val$color = color;
    }

    @Override
    public void run(@NonNull FrameLayout frameLayout, @NonNull PdfPasswordView pdfPasswordView, @NonNull View view, @NonNull DocumentView documentView) {
        // The stored background color is updated only when it was actually applied to the
        // container, so the two stay in step.
        if(this.this$0.viewReferences != null) {
            this.this$0.viewReferences.container.setBackgroundColor(this.val$color);
            this.this$0.backgroundColor = this.val$color;
        }

    }
}
