// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Opens a file. */
public class LaunchAction extends Action {
    @Nullable private final String path;

    public LaunchAction(@Nullable String path, @Nullable List<Action> subActions) {
        super(subActions);
        this.path = path;
    }

    @Nullable
    public String getPath() {
        return path;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.LAUNCH;
    }
}
