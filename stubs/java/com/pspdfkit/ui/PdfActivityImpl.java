// Stand-in for the PDF viewer SDK's implementation behind its PdfActivity (not served): called members only.
package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.util.Log;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

/**
 * What a PdfActivity does for the document actions: its views, its configuration, and the print
 * and save-as dialogs, which this viewer does not have.
 */
public class PdfActivityImpl {
    private static final String TAG = "PSPDFKit.PdfActivity";

    @NonNull private final PdfActivity parentActivity;
    @NonNull private final PSPDFKitViews views;
    @NonNull private final PdfActivityConfiguration configuration;

    public PdfActivityImpl(@NonNull PdfActivity parentActivity, @NonNull PSPDFKitViews views,
                           @NonNull PdfActivityConfiguration configuration) {
        this.parentActivity = parentActivity;
        this.views = views;
        this.configuration = configuration;
    }

    @NonNull
    public PdfActivity getParentActivity() {
        return parentActivity;
    }

    @NonNull
    public PSPDFKitViews getViews() {
        return views;
    }

    @NonNull
    public PdfActivityConfiguration getConfiguration() {
        return configuration;
    }

    public void showPrintDialog() {
        Log.w(TAG, "Printing is not available in this viewer.");
    }

    public void showSaveAsDialog() {
        Log.w(TAG, "Saving a copy is not available in this viewer.");
    }
}
