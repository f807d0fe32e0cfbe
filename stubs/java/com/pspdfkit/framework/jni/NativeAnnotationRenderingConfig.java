// Stand-in for the PDF engine's annotation rendering configuration (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeAnnotationRenderingConfig {

    public final NativeFormRenderingConfig formConfig;
    public final boolean toGrayscale;
    public final boolean invertColors;
    public final boolean drawFlattened;
    public final boolean drawAppearanceStream;
    public final boolean drawBorder;
    public final boolean drawRedactAsRedacted;

    public NativeAnnotationRenderingConfig(NativeFormRenderingConfig formConfig, boolean toGrayscale, boolean invertColors,
            boolean drawFlattened, boolean drawAppearanceStream, boolean drawBorder, boolean drawRedactAsRedacted) {
        this.formConfig = formConfig;
        this.toGrayscale = toGrayscale;
        this.invertColors = invertColors;
        this.drawFlattened = drawFlattened;
        this.drawAppearanceStream = drawAppearanceStream;
        this.drawBorder = drawBorder;
        this.drawRedactAsRedacted = drawRedactAsRedacted;
    }
}
