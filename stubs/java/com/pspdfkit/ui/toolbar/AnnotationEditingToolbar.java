// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/** The toolbar of annotation editing mode. */
public class AnnotationEditingToolbar extends ContextualToolbar<AnnotationEditingController> {
    public AnnotationEditingToolbar(@NonNull Context context) {
        super(context);
        addItem(R.id.pspdf__annotation_editing_toolbar_item_delete);
    }
}
