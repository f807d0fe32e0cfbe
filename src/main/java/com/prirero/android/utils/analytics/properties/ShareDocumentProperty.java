package com.prirero.android.utils.analytics.properties;

/**
 * The property of a shared document event: which document was shared.
 */
public class ShareDocumentProperty extends EventProperty {

    /**
     * Not checked by isFullyInitialized, so the event can be complete without it.
     */
    private String documentId;

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
