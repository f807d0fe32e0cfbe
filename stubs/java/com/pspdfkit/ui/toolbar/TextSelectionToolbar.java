// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** The toolbar of text selection mode. */
public class TextSelectionToolbar extends ContextualToolbar<TextSelectionController> {
    public TextSelectionToolbar(@NonNull Context context) {
        super(context);
        addItem(R.id.pspdf__text_selection_toolbar_item_highlight);
    }
}
