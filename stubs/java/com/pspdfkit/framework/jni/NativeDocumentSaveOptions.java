// Stand-in for the PDF engine's save options (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeDocumentSaveOptions {

    public final NativeDocumentSecurityOptions securityOptions;
    public final boolean incremental;

    public NativeDocumentSaveOptions(NativeDocumentSecurityOptions securityOptions, boolean incremental) {
        this.securityOptions = securityOptions;
        this.incremental = incremental;
    }
}
