// Stand-in for the PDF SDK's sharing intent helper (not served): called members only.
package com.pspdfkit.document.sharing;

import android.content.Intent;
import android.support.annotation.NonNull;

public final class DocumentSharingIntentHelper {

    private DocumentSharingIntentHelper() {
    }

    /** A plain ACTION_SEND intent carrying the text. */
    @NonNull
    public static Intent getShareTextIntent(@NonNull String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
