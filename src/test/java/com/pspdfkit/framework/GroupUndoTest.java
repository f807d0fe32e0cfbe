/*
 * Registers one logging executor for the Step edit type, builds the group executor over that
 * registry, and runs undo and then redo on a two-step group. The shared log list records the order
 * in which the group reached each step's executor.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Undoing a group of edits undoes them last to first; redoing replays them first to last. */
public class GroupUndoTest {

    /**
     * A minimal edit that carries only a name, so the log shows which step each call reached.
     */
    private static final class Step implements UndoEdit {
        final String name;

        Step(String name) {
            this.name = name;
        }
    }

    @Test
    public void undoOfAGroupRunsBackwardsAndRedoForwards() throws Exception {
        final List<String> log = new ArrayList<>();
        UndoExecutorRegistry registry = new UndoExecutorRegistry();
        registry.register(new BaseUndoExecutor<Step>(Step.class) {
            @Override public void performUndo(@NonNull Step edit) { log.add("undo " + edit.name); }
            @Override public void performRedo(@NonNull Step edit) { log.add("redo " + edit.name); }
            // Both checks always answer true, so whether the group can be undone rests on the
            // group executor alone.
            @Override public boolean canUndo(@NonNull Step edit) { return true; }
            @Override public boolean canRedo(@NonNull Step edit) { return true; }
        });
        GroupUndoExecutor groups = new GroupUndoExecutor(registry);
        EditGroup edit = new EditGroup(Arrays.asList(new Step("add note"), new Step("move note")));

        assertTrue(groups.canUndo(edit));
        groups.undo(edit);
        groups.redo(edit);

        assertEquals(Arrays.asList("undo move note", "undo add note", "redo add note", "redo move note"), log);
    }
}
