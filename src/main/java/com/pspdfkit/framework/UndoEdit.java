package com.pspdfkit.framework;

/**
 * An edit that can be undone and redone.
 *
 * Edits are undone and redone by an {@link UndoExecutor} registered for their class.
 */
public interface UndoEdit {
}
