package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/**
 * Internal text-selection operations on top of the public manager.
 */
public interface TextSelectionModeManager extends TextSelectionManager {
    /**
     * Checks whether the text selection may change.
     * @param oldTextSelection the old text selection. Can be {@code null}.
     * @param newTextSelection the new text selection. Can be {@code null}.
     * @return {@code true} if the selection may change.
     */
    @UiThread
    boolean shouldChangeSelection(@Nullable TextSelection oldTextSelection,
                                  @Nullable TextSelection newTextSelection);

    /**
     * Registered controllers receive text selection updates from this manager.
     */
    @UiThread
    void addController(@NonNull TextSelectionController controller);

    @UiThread
    void removeController(@NonNull TextSelectionController controller);
}
