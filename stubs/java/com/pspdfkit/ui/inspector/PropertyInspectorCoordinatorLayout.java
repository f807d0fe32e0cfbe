// Stand-in for the PDF SDK's PropertyInspectorCoordinatorLayout (not served): called members only. It is the
// container that the annotation inspectors show their views in.

package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.widget.FrameLayout;

public class PropertyInspectorCoordinatorLayout extends FrameLayout {

    public PropertyInspectorCoordinatorLayout(Context context) {
        super(context);
    }
}
