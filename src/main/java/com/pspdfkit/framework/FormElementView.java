/*
 * Contract for a view that edits one form element: it exposes its Android view, gets editing start
 * and finish callbacks, resets, and reports changes.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.manager.FormManager;

public interface FormElementView<T extends FormElement> extends FormManager.OnFormElementEditingModeChangeListener {
    @NonNull View getView();

    void onEditingStarted();

    void onEditingFinished();

    void reset();

    boolean isModified();

    @Nullable T getFormElement();
}
