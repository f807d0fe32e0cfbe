// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration.policy;

import android.support.annotation.NonNull;

/** Allows every event. */
public class DefaultApplicationPolicy extends ApplicationPolicy {
    public DefaultApplicationPolicy() {
    }

    @Override
    public boolean hasPermissionForEvent(@NonNull PolicyEvent event) {
        return true;
    }
}
