// Stand-in for the PDF engine's document provider (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeDocumentProvider {

    private NativeAPStreamDocumentGenerator generator;

    public void setAPStreamDocumentGenerator(NativeAPStreamDocumentGenerator generator) {
        this.generator = generator;
    }

    public NativeAPStreamDocumentGenerator getAPStreamDocumentGenerator() {
        return generator;
    }
}
