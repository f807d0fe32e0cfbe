// Stand-in for the PDF SDK's PropertyInspectorView (not served): called members only.
package com.pspdfkit.ui.inspector;

import android.support.annotation.NonNull;
import android.view.View;

/** One row of the property inspector. */
public interface PropertyInspectorView {

    /** The view shown for this row. */
    @NonNull
    View getView();
}
