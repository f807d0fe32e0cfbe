package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A group of {@link UndoEdit}s.
 */
public class EditGroup implements UndoEdit {

    /**
     * Held as given, not copied; list order is application order.
     */
    @NonNull
    final List<? extends UndoEdit> edits;

    /**
     * Initializes a new group of edits.
     *
     * @param edits A list of edits that form a group.
     */
    public EditGroup(@NonNull List<? extends UndoEdit> edits) {
        this.edits = edits;
    }

}
