/*
 * Reuses the parent's annotation editor but replaces its buttons on the builder returned by
 * super.getDialogBuilder, which already holds the scrolling text field and its watcher. Cancel
 * only closes the dialog, the delete button calls onEditCancelButton, and OK passes the current
 * text to onEditOkButton. Dismissal still goes through the parent's onDismiss, so the parent
 * listener must also be set.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

public class EditAnnotationDialog extends NewAnnotationDialog {
    private EditAnnotationDialogListener editAnnotationDialogListener;

    public void setEditAnnotationListener(EditAnnotationDialogListener editAnnotationDialogListener) {
        this.editAnnotationDialogListener = editAnnotationDialogListener;
    }

    public interface EditAnnotationDialogListener {
        void onEditCancelButton();

        void onEditOkButton(String textFromInput);
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(FastRenderingEditText annotationContentView) {
        return super.getDialogBuilder(annotationContentView)
                .setNeutralButton(TrHelper.getInstance().find("general.cancel"), (dialog, id) -> {
                })
                .setNegativeButton(TrHelper.getInstance().find("general.delete"), (dialog, id) -> {
                    // Preconditions throws NullPointerException with this message if no edit
                    // listener was set by tap time.
                    Preconditions.checkNotNull(editAnnotationDialogListener, "EditAnnotationDialogListener is NULL!");
                    editAnnotationDialogListener.onEditCancelButton();
                })
                .setPositiveButton(TrHelper.getInstance().find("general.ok"), (dialog, id) -> {
                    Preconditions.checkNotNull(editAnnotationDialogListener, "EditAnnotationDialogListener is NULL!");
                    editAnnotationDialogListener.onEditOkButton(annotationContentView.getText().toString());
                });
    }
}
