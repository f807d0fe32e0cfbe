// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

/** The toolbar of annotation creation mode: one item per creation tool. */
public class AnnotationCreationToolbar extends ContextualToolbar<AnnotationCreationController> {
    public AnnotationCreationToolbar(@NonNull Context context) {
        super(context);
        addItem(R.id.pspdf__annotation_creation_toolbar_item_highlight);
        addItem(R.id.pspdf__annotation_creation_toolbar_item_note);
    }
}
