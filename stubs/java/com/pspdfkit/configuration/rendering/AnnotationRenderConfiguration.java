// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration.rendering;

import android.graphics.Color;

/** How annotations and form fields are drawn onto a rendered page. */
public class AnnotationRenderConfiguration {
    public final int formHighlightColor;
    public final int formRequiredFieldBorderColor;
    public final int formItemHighlightColor;
    public final boolean toGrayscale;
    public final boolean invertColors;

    public AnnotationRenderConfiguration(int formHighlightColor, int formRequiredFieldBorderColor,
                                         int formItemHighlightColor, boolean toGrayscale, boolean invertColors) {
        this.formHighlightColor = formHighlightColor;
        this.formRequiredFieldBorderColor = formRequiredFieldBorderColor;
        this.formItemHighlightColor = formItemHighlightColor;
        this.toGrayscale = toGrayscale;
        this.invertColors = invertColors;
    }

    public AnnotationRenderConfiguration() {
        this(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, false, false);
    }
}
