// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Hides or shows annotations and form fields. */
public class HideAction extends Action {
    private final boolean hide;
    @NonNull private final List<Integer> annotationObjectNumbers;
    @NonNull private final List<String> fieldNames;

    public HideAction(boolean hide, @NonNull List<Integer> annotationObjectNumbers, @NonNull List<String> fieldNames,
                      @Nullable List<Action> subActions) {
        super(subActions);
        this.hide = hide;
        this.annotationObjectNumbers = annotationObjectNumbers;
        this.fieldNames = fieldNames;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.HIDE;
    }
}
