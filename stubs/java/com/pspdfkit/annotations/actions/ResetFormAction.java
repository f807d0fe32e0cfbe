// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Resets form fields: the listed ones, or all but the listed ones. */
public class ResetFormAction extends Action {
    @NonNull private final List<String> fieldNames;
    private final boolean includeFields;

    public ResetFormAction(@NonNull List<String> fieldNames, boolean includeFields, @Nullable List<Action> subActions) {
        super(subActions);
        this.fieldNames = fieldNames;
        this.includeFields = includeFields;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RESET_FORM;
    }
}
