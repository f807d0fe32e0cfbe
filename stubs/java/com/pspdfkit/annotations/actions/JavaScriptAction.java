// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Runs a script. */
public class JavaScriptAction extends Action {
    @Nullable private final String script;

    public JavaScriptAction(@Nullable String script, @Nullable List<Action> subActions) {
        super(subActions);
        this.script = script;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.JAVASCRIPT;
    }
}
