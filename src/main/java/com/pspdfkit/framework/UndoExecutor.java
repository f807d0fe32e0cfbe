package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * This interface is responsible for undoing and redoing given edits.
 * @param <E> Type of the edit handled by this executor.
 */
public interface UndoExecutor<E extends UndoEdit> {

    /**
     * Returns an edit class.
     */
    Class<? extends UndoEdit> getEditClass();

    /**
     * Undoes a given edit.
     * @param edit Edit to be undone.
     * @throws UndoEditFailedException Thrown when operation failed.
     */
    void undo(@NonNull final E edit) throws UndoEditFailedException;

    /**
     * Redoes a given edit.
     * @param edit Edit to be redone.
     * @throws com.pspdfkit.undo.exceptions.RedoEditFailedException Thrown when operation failed.
     */
    void redo(@NonNull E edit) throws RedoEditFailedException;

    /**
     * Determines whether a given edit can be undone.
     * @param edit Edit to be undone.
     * @return True, if it can be undone. False if it cannot be done.
     */
    boolean canUndo(@NonNull E edit);

    /**
     * Determines whether a given edit can be redone.
     * @param edit Edit to be redone.
     * @return True, if it can be redone. False if it cannot be done.
     */
    boolean canRedo(@NonNull E edit);

}
