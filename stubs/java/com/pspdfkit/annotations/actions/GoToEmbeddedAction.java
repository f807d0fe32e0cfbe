// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Goes to a page of a PDF file embedded in the document, maybe in a new window. */
public class GoToEmbeddedAction extends Action {
    private final int pageIndex;
    @Nullable private final String pdfPath;
    private final boolean newWindow;

    public GoToEmbeddedAction(int pageIndex, @Nullable String pdfPath, boolean newWindow, @Nullable List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.pdfPath = pdfPath;
        this.newWindow = newWindow;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Nullable
    public String getPdfPath() {
        return pdfPath;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO_EMBEDDED;
    }
}
