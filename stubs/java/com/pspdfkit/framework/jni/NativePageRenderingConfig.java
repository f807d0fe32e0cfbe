// Stand-in for the PDF engine's page rendering configuration (not served): called members only.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;

public final class NativePageRenderingConfig {

    public final int backgroundColor;
    public final NativeFormRenderingConfig formConfig;
    public final ArrayList<Integer> annotationIds;
    public final ArrayList<NativeAnnotationType> annotationTypes;
    public final boolean renderForms;
    public final boolean renderAnnotations;
    public final byte rotation;
    public final boolean transparent;

    public NativePageRenderingConfig(int backgroundColor, NativeFormRenderingConfig formConfig, boolean drawPage,
            ArrayList<Integer> annotationIds, ArrayList<NativeAnnotationType> annotationTypes, boolean drawAnnotationsOnly,
            boolean renderForms, boolean renderAnnotations, boolean grayscale, boolean drawAppearanceStreams, byte rotation,
            boolean useCache, boolean transparent, boolean invertColors) {
        // Flags such as grayscale and invertColors are dropped here; the engine applies them.
        this.backgroundColor = backgroundColor;
        this.formConfig = formConfig;
        this.annotationIds = annotationIds;
        this.annotationTypes = annotationTypes;
        this.renderForms = renderForms;
        this.renderAnnotations = renderAnnotations;
        this.rotation = rotation;
        this.transparent = transparent;
    }
}
