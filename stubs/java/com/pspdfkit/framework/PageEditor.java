// Stand-in for the PDF SDK's page editor (not served): called members only.

package com.pspdfkit.framework;

/** Edits the annotations of one page. */
public class PageEditor {

    /** The annotations selected on the page for editing. */
    @android.support.annotation.NonNull
    private final java.util.List<com.pspdfkit.annotations.Annotation> selectedAnnotations = new java.util.ArrayList<>();

    /** Selects the annotations for editing (the flag tells whether they were just created). */
    public void selectAnnotations(boolean annotationCreated, @android.support.annotation.NonNull com.pspdfkit.annotations.Annotation... annotations) {
        selectedAnnotations.clear();
        java.util.Collections.addAll(selectedAnnotations, annotations);
    }

    /** Ends the editing of the selected annotations; the stand-in keeps no further editing state for the flags. */
    public void exitEditing(boolean saveChanges, boolean activeHandler, boolean reselect) {
        selectedAnnotations.clear();
    }

    /** The editor takes no touches in this stand-in: selected annotations are not moved or resized. */
    public boolean onTouchEvent(@android.support.annotation.NonNull android.view.MotionEvent motionEvent) {
        return false;
    }

    /** Redraws the selection; the stand-in draws no selection handles. */
    public void refresh() {
    }
}
