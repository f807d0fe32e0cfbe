// Stand-in for the PDF SDK's PdfActivity (not served): called members only. The app shows documents in its
// own screens (PdfFragment subclasses), never in this activity.
package com.pspdfkit.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class PdfActivity extends AppCompatActivity {

    /** The intent extra with the password of the document in the intent's data. */
    public static final String EXTRA_PASSWORD = "com.pspdfkit.ui.PdfActivity.PASSWORD";

    /** Shows another document: the activity starts again with its URI and password. */
    public void setDocumentFromUri(@NonNull Uri documentUri, @Nullable String password) {
        Intent intent = getIntent();
        intent.setData(documentUri);
        intent.putExtra(EXTRA_PASSWORD, password);
        recreate();
    }
}
