/*
 * Event named share_document_evt, with a ShareDocumentProperty holding the document id read from
 * the document's analytic params.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.properties.ShareDocumentProperty;

/**
 * Log event for share document
 */
public class ShareDocumentEvent extends Event {

    private static final String SHARE_DOCUMENT_EVENT = "share_document_evt";
    private static final String TAG = ShareDocumentEvent.class.getSimpleName();

    public ShareDocumentEvent(DocumentNavDoc documentNavDoc) {
        super(SHARE_DOCUMENT_EVENT);
        initProperty(documentNavDoc);
    }

    private void initProperty(DocumentNavDoc navDocument) {

        ShareDocumentProperty shareDocumentProperty = new ShareDocumentProperty();

        // With a null document or null params the property is still set, just without a document
        // id; a missing document_id key gives a null id.
        if (navDocument != null) {
            if (navDocument.getAnalyticParams() != null) {
                // The cast throws ClassCastException if document_id is not a String.
                shareDocumentProperty.setDocumentId((String) navDocument.getAnalyticParams().get("document_id"));
            }
        } else {
            PrireRoLog.w(TAG, "navDocument is NULL");
        }
        super.setProperty(shareDocumentProperty);
    }
}
