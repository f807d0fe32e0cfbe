/*
 * Extends FormManager with UI-thread calls that select form elements, set a form element's
 * selected state, add, remove and activate form editing controllers, and check whether an element
 * can be selected.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.FormEditingController;
import com.pspdfkit.ui.special_mode.manager.FormManager;

public interface FormModeManager extends FormManager {

    /**
     *  Selects the given form element.
     *
     *  @param element The form element to be selected. May not be {@code null}.
     */
    @UiThread
    void selectFormElement(@NonNull FormElement element);

    /**
     * Takes an explicit flag, unlike selectFormElement, so one call can mark an element either
     * selected or not selected.
     */
    @UiThread
    void setFormElementSelected(@NonNull FormElement formElement, boolean selected);

    @UiThread
    void addEditingController(@NonNull final FormEditingController controller);

    @UiThread
    void removeEditingController(@NonNull FormEditingController controller);

    @UiThread
    void activateEditingController(@NonNull final FormEditingController controller);

    @UiThread
    boolean canSelectFormElement(@NonNull FormElement element);
}
