package com.pspdfkit.framework;

import java.util.HashMap;

/**
 * A registry for {@link UndoExecutor}s.
 */
public final class UndoExecutorRegistry {

    /**
     * Map containing undo executors for each edit class.
     */
    private final HashMap<Class<? extends UndoEdit>, UndoExecutor> executors;

    public UndoExecutorRegistry(){
        this.executors = new HashMap<>();
    }

    /**
     * Registers an undo executor. Executors are mapped based on the edit classes they consume.
     *
     * @param <T> Type of the edit.
     * @param executor An undo executor you want to register for a given edit type.
     */
    public final <T extends UndoEdit> void register(UndoExecutor<T> executor){
        // One executor per edit class; registering a second for the same class replaces the first.
        executors.put(executor.getEditClass(), executor);
    }

    /**
     * Returns an undo executor for the given edit.
     *
     * @return A matching executor for a given edit. Null, if no executor was registered for the edit's class.
     */
    public final <T extends UndoEdit> UndoExecutor<? super T> findExecutor(T edit){
        // Lookup is by exact runtime class; an instance of a subclass of a registered edit class
        // finds nothing and yields null.
        return executors.get(edit.getClass());
    }
}
