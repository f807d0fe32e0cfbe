// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Imports form data. */
public class ImportDataAction extends Action {
    public ImportDataAction(@Nullable List<Action> subActions) {
        super(subActions);
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.IMPORT_DATA;
    }
}
