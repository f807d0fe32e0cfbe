// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Runs a command of a rich media annotation. */
public class RichMediaExecuteAction extends Action {
    private final int richMediaAnnotationPageIndex;
    private final int richMediaAnnotationObjectNumber;

    public RichMediaExecuteAction(int richMediaAnnotationPageIndex, int richMediaAnnotationObjectNumber) {
        super(null);
        this.richMediaAnnotationPageIndex = richMediaAnnotationPageIndex;
        this.richMediaAnnotationObjectNumber = richMediaAnnotationObjectNumber;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RICH_MEDIA_EXECUTE;
    }
}
