/*
 * Adds to DocumentEditingManager a way to enter document editing mode with a given controller.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;
import com.pspdfkit.ui.special_mode.manager.DocumentEditingManager;

public interface DocumentEditingHost extends DocumentEditingManager {
    void enterDocumentEditingMode(@NonNull DocumentEditingController controller);
}
