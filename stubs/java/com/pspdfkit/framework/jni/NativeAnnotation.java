// Stand-in for the PDF engine's annotation handle (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeAnnotation {

    private final long identifier;
    private final Integer absolutePageIndex;

    public NativeAnnotation(long identifier, Integer absolutePageIndex) {
        this.identifier = identifier;
        this.absolutePageIndex = absolutePageIndex;
    }

    public long getIdentifier() { return identifier; }

    public Integer getAbsolutePageIndex() { return absolutePageIndex; }
}
