// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A PDF action and the actions that follow it. */
public abstract class Action {
    @NonNull private final List<Action> subActions;

    protected Action(@Nullable List<Action> subActions) {
        this.subActions = subActions == null ? Collections.<Action>emptyList() : Collections.unmodifiableList(new ArrayList<>(subActions));
    }

    @NonNull
    public List<Action> getSubActions() {
        return subActions;
    }

    @NonNull
    public abstract ActionType getType();
}
