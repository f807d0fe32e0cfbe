// Stand-in for the PDF engine's form rendering configuration (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeFormRenderingConfig {

    public final Integer formHighlightColor;
    public final Integer formRequiredFieldBorderColor;
    public final Integer formItemHighlightColor;

    public NativeFormRenderingConfig(Integer formHighlightColor, Integer formRequiredFieldBorderColor, Integer formItemHighlightColor) {
        this.formHighlightColor = formHighlightColor;
        this.formRequiredFieldBorderColor = formRequiredFieldBorderColor;
        this.formItemHighlightColor = formItemHighlightColor;
    }
}
