// Stand-in for the PDF engine's appearance stream generator hook (not served): called members only.
package com.pspdfkit.framework.jni;

import java.util.EnumSet;

public abstract class NativeAPStreamDocumentGenerator {

    public abstract NativeDataProvider generateAPStream(NativeAnnotation annotation, EnumSet<NativeAPStreamGenerationOptions> options);

    public abstract boolean shouldUseApstreamDocumentGenerator(NativeAnnotation annotation);
}
