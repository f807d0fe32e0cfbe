// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** One of the viewer's predefined actions. */
public class NamedAction extends Action {
    /** The predefined actions; stored by their position, so the order stays. */
    public enum NamedActionType {
        NEXTPAGE, PREVIOUSPAGE, FIRSTPAGE, LASTPAGE, GOBACK, GOFORWARD, GOTOPAGE, FIND, PRINT, OUTLINE, SEARCH,
        BRIGHTNESS, ZOOMIN, ZOOMOUT, SAVEAS, INFO, UNKNOWN
    }

    @NonNull private final NamedActionType namedActionType;
    @Nullable private final String actionString;

    public NamedAction(@NonNull NamedActionType namedActionType, @Nullable String actionString, @Nullable List<Action> subActions) {
        super(subActions);
        this.namedActionType = namedActionType;
        this.actionString = actionString;
    }

    @NonNull
    public NamedActionType getNamedActionType() {
        return namedActionType;
    }

    @Nullable
    public String getActionString() {
        return actionString;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }
}
