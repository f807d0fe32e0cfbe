// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Sends form fields to a URI. */
public class SubmitFormAction extends Action {
    @Nullable private final String uri;
    @NonNull private final List<String> fieldNames;
    private final long flags;

    public SubmitFormAction(@Nullable String uri, @NonNull List<String> fieldNames, long flags, @Nullable List<Action> subActions) {
        super(subActions);
        this.uri = uri;
        this.fieldNames = fieldNames;
        this.flags = flags;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.SUBMIT_FORM;
    }
}
