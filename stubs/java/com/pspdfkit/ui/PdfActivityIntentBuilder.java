// Stand-in for the PDF viewer SDK's intent builder of its PdfActivity (not served): called members only.
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

/** Builds the intent that opens a document in a PdfActivity (or the given subclass) at the configured page. */
public final class PdfActivityIntentBuilder {
    /** The intent extra with the page to open at. */
    public static final String EXTRA_PAGE = "com.pspdfkit.ui.PdfActivity.PAGE";

    private final Context context;
    private final Uri documentUri;
    private Class<? extends Activity> activityClass = PdfActivity.class;
    private PdfActivityConfiguration configuration;

    private PdfActivityIntentBuilder(@NonNull Context context, @NonNull Uri documentUri) {
        this.context = context;
        this.documentUri = documentUri;
    }

    @NonNull
    public static PdfActivityIntentBuilder fromUri(@NonNull Context context, @NonNull Uri documentUri) {
        return new PdfActivityIntentBuilder(context, documentUri);
    }

    @NonNull
    public PdfActivityIntentBuilder activityClass(@NonNull Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    @NonNull
    public PdfActivityIntentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    @NonNull
    public Intent build() {
        // Only the configured page goes into the intent in this stub; PSPDFKit's builder passes
        // the whole configuration.
        Intent intent = new Intent(context, activityClass);
        intent.setData(documentUri);
        if (configuration != null) {
            intent.putExtra(EXTRA_PAGE, configuration.getPage());
        }
        return intent;
    }
}
