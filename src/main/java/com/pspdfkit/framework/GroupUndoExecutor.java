/*
 * Undoes and redoes an EditGroup by handing each edit in it to the executor that the shared
 * registry maps to that edit's exact class. Undo walks the list from last to first, so later edits
 * are reverted before the ones they followed. Redo replays the edits in their recorded order. The
 * can-checks look only at the edit that would be handled first in each direction.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

public final class GroupUndoExecutor extends BaseUndoExecutor<EditGroup> {

    private final UndoExecutorRegistry registry;

    public GroupUndoExecutor(UndoExecutorRegistry registry) {
        super(EditGroup.class);

        this.registry = registry;
    }

    @Override
    public final void performUndo(@NonNull EditGroup edit) throws UndoEditFailedException {
        // Reverse order: for edits [a, b, c], c is undone first, then b, then a.
        for( int i = edit.edits.size()-1; i >= 0; --i){
            UndoEdit undoEdit = edit.edits.get(i);
            UndoExecutor<? super UndoEdit> executor = registry.findExecutor(undoEdit);
            executor.undo(undoEdit);
        }
    }

    @Override
    public final void performRedo(@NonNull EditGroup edit) throws RedoEditFailedException {
        for(UndoEdit undoEdit: edit.edits){
            UndoExecutor<? super UndoEdit> executor = registry.findExecutor(undoEdit);
            executor.redo(undoEdit);
        }
    }

    @Override
    public final boolean canUndo(@NonNull EditGroup edit) {
        if(!edit.edits.isEmpty()) {
            UndoEdit undoEdit = edit.edits.get(0);
            UndoExecutor<? super UndoEdit> executor = registry.findExecutor(undoEdit);
            // An edit with no registered executor makes this false rather than throwing.
            return executor != null && executor.canUndo(undoEdit);
        }
        // An empty group can be neither undone nor redone, though performing either on it does
        // nothing.
        return false;
    }

    @Override
    public final boolean canRedo(@NonNull EditGroup edit) {
        if(!edit.edits.isEmpty()) {
            UndoEdit undoEdit = edit.edits.get(edit.edits.size() - 1);
            UndoExecutor<? super UndoEdit> executor = registry.findExecutor(undoEdit);
            return executor != null && executor.canRedo(undoEdit);
        }
        return false;
    }
}
