// Stand-in for the PDF SDK's SharingMenu (not served): called members only.
package com.pspdfkit.ui.actionmenu;

import android.support.annotation.NonNull;

import com.pspdfkit.document.sharing.ShareTarget;

/** The menu of share targets. */
public class SharingMenu extends ActionMenu {

    /** Told which target the user picked. */
    public interface SharingMenuListener {
        void performShare(@NonNull ShareTarget target);
    }
}
