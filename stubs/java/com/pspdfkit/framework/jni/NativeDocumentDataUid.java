// Stand-in for the PDF engine's document data uid (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeDocumentDataUid {

    private final String documentUid;
    private final long lastAccessed;
    private final long lastUpdated;

    public NativeDocumentDataUid(String documentUid, long lastAccessed, long lastUpdated) {
        this.documentUid = documentUid;
        this.lastAccessed = lastAccessed;
        this.lastUpdated = lastUpdated;
    }

    public String getDocumentUid() { return documentUid; }

    public long getLastAccessed() { return lastAccessed; }

    public long getLastUpdated() { return lastUpdated; }
}
