// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/** The toolbar of annotation creation mode: one item per creation tool; an item switches the bound controller to its tool. */
public class AnnotationCreationToolbar extends ContextualToolbar<AnnotationCreationController> {
    public AnnotationCreationToolbar(@NonNull Context context) {
        super(context);
        addItem(R.id.pspdf__annotation_creation_toolbar_item_highlight).setOnClickListener(toolItem(AnnotationTool.HIGHLIGHT));
        addItem(R.id.pspdf__annotation_creation_toolbar_item_note).setOnClickListener(toolItem(AnnotationTool.NOTE));
    }

    @NonNull
    private View.OnClickListener toolItem(@NonNull final AnnotationTool tool) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isControllerBound()) {
                    getController().changeAnnotationTool(tool);
                }
            }
        };
    }
}
