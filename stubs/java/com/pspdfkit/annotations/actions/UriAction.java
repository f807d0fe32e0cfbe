// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Opens a URI. */
public class UriAction extends Action {
    @Nullable private final String uri;

    public UriAction(@Nullable String uri, @Nullable List<Action> subActions) {
        super(subActions);
        this.uri = uri;
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.URI;
    }
}
