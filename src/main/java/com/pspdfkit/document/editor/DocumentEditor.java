package com.pspdfkit.document.editor;

import android.support.annotation.Nullable;

import com.pspdfkit.document.editor.page.NewPageFactory;

/**
 * Manager used to edit page contents for a specific {@link com.pspdfkit.document.PdfDocument}.
 */
public interface DocumentEditor {

    /**
     * Allows to provide implementation, which will create new pages.
     * Used when adding new pages.
     * @param factory The factory that we should use to create new pages.
     */
    void setNewPageFactory(@Nullable NewPageFactory factory);

}
