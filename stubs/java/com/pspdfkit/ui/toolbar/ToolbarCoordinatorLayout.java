// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Shows one contextual toolbar at a time along the top. */
public class ToolbarCoordinatorLayout extends FrameLayout {
    @Nullable private ContextualToolbar<?> displayed;

    public ToolbarCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * The animate flag is ignored here and in removeContextualToolbar, unlike the SDK, which
     * animates the toolbar when it is true.
     */
    public void displayContextualToolbar(@NonNull ContextualToolbar<?> toolbar, boolean animate) {
        if (displayed == toolbar) {
            return;
        }
        removeContextualToolbar(false);
        displayed = toolbar;
        if (toolbar.getParent() instanceof ViewGroup) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    public void removeContextualToolbar(boolean animate) {
        if (displayed != null) {
            removeView(displayed);
            displayed = null;
        }
    }

    public boolean isDisplayingContextualToolbar() {
        return displayed != null;
    }
}
