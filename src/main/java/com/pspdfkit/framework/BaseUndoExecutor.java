package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Provides a base implementation for {@link UndoExecutor}.
 */
public abstract class BaseUndoExecutor<T extends UndoEdit> implements UndoExecutor<T> {

    @NonNull
    private final Class<T> editClass;

    @Nullable
    private final UndoExecutorListener<? super T> listener;

    /**
     * Creates an executor whose undo and redo notify no listener.
     */
    protected BaseUndoExecutor(Class<T> editClass){
        this(editClass, null);
    }

    /**
     * Base undo executor. You can create a subclass and implement {@link #performUndo(UndoEdit)} and  {@link #performRedo(UndoEdit)}
     * to handle undo and redo actions.
     *
     * @param editClass Every edit must have its class defined, for undo executor to identify it properly.
     * @param listener A listener to notify on a undo or redo action.
     */
    protected BaseUndoExecutor(@NonNull Class<T> editClass, @Nullable UndoExecutorListener<? super T> listener) {
        // editClass is required because the registry keys executors by it.
        AnnotationListUtils.checkNotNull(editClass, "editClass may not be null");
        this.editClass = editClass;
        this.listener = listener;
    }

    /**
     * Underlying undo execution. Perform a real undo operation in this method.
     * @param edit Edit to be undone.
     * @throws UndoEditFailedException This exception is thrown when the operation failed.
     */
    public abstract void performUndo(@NonNull T edit) throws UndoEditFailedException;

    /**
     * Underlying redo execution. Perform a real redo operation in this method.
     * @param edit Edit to be redone.
     * @throws RedoEditFailedException This exception is thrown when the operation failed.
     */
    public abstract void performRedo(@NonNull T edit) throws RedoEditFailedException;

    @Override
    public final void undo(@NonNull final T edit) throws UndoEditFailedException {
        // The listener is notified only after performUndo returns; if it throws, the exception
        // propagates and nobody is notified.
        performUndo(edit);
        notifyListener(edit);
    }

    @Override
    public final void redo(@NonNull T edit) throws RedoEditFailedException {
        // Same rule as undo: no notification when performRedo throws.
        performRedo(edit);
        notifyListener(edit);
    }

    @Override
    @NonNull
    public final Class<T> getEditClass() {
        return editClass;
    }

    /**
     * Receives a callback on the main thread for every successful undo or redo.
     */
    public interface UndoExecutorListener<T extends UndoEdit> {

        /**
         * Called when the redo or the undo operation for an edit has succeeded.
         * @param undoExecutor The same undo executor that performed the operation.
         * @param edit Edit that was applied.
         */
        void onUndoRedo(BaseUndoExecutor<? extends T> undoExecutor, T edit);

    }

    /**
     * Delivery is posted to the main thread, not made on the caller's thread, so it can happen
     * after undo or redo has returned.
     */
    private void notifyListener(T edit) {
        if (listener != null) {
            Observable.just(listener)
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Consumer<UndoExecutorListener>() {
                          @Override public void accept(@NonNull UndoExecutorListener undoExecutorListener) throws Exception {
                              try {
                                  //noinspection unchecked
                                  undoExecutorListener.onUndoRedo(BaseUndoExecutor.this, edit);
                              } catch(Exception e) {
                                  // Listener exceptions are logged and swallowed, so they cannot
                                  // crash the main thread or affect the edit already applied.
                                  PdfLog.errorWithException(15, "PSPDFKit.BaseUndoExecutor", e, "UndoExecutorListener listener threw unexpected exception", new Object[0]);
                              }
                          }
                      });
        }
    }
}
