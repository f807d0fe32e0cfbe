// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Goes to a page of another PDF file. */
public class GoToRemoteAction extends Action {
    private final int pageIndex;
    @Nullable private final String pdfPath;

    public GoToRemoteAction(int pageIndex, @Nullable String pdfPath, @Nullable List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.pdfPath = pdfPath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Nullable
    public String getPdfPath() {
        return pdfPath;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO_REMOTE;
    }
}
