/*
 * Collects the edits reported between startRecording and stopRecording and pushes them to the undo
 * manager as one entry; edits recorded outside that window are dropped.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

abstract public class UndoBatcher<T extends UndoEdit> {

    protected UndoBatcher(@NonNull UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    @NonNull
    private final UndoManager undoManager;
    private boolean recording = false;
    @NonNull
    protected List<T> pendingEdits = new ArrayList<>();

    public void startRecording() {
        recording = true;
    }

    protected final void recordEdit(@NonNull T edit) {
        if (recording) {
            pendingEdits.add(edit);
        }
    }

    public void stopRecording() {
        recording = false;
        if(pendingEdits.size() != 0){
            // A single edit is pushed as itself and several as an EditGroup, which keeps this
            // list, so the list is replaced rather than cleared.
            undoManager.push(pendingEdits.size() == 1 ? pendingEdits.get(0) : new EditGroup(pendingEdits));
            pendingEdits = new ArrayList<>();
        }
    }
}
