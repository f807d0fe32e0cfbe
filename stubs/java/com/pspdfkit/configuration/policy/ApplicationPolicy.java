// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration.policy;

import android.support.annotation.NonNull;

/** Decides which system integrations the viewer may use. */
public abstract class ApplicationPolicy {
    public enum PolicyEvent {
        ANNOTATION_COPY_PASTE_SYSTEM_INTEGRATION
    }

    public abstract boolean hasPermissionForEvent(@NonNull PolicyEvent event);
}
