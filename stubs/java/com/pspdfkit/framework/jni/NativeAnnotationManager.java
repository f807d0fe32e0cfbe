// Stand-in for the PDF engine's annotation manager (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeAnnotationManager {

    /** The annotation's serialized properties; the stand-in engine stores none. */
    public byte[] getProperties(NativeAnnotation annotation) { return null; }
}
