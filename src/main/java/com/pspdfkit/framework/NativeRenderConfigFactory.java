/*
 * Translates an annotation render configuration into the native renderer's config. The three form
 * colours go into a form config, and grayscale and colour inversion pass through alongside four
 * fixed flags.
 */
package com.pspdfkit.framework;

import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.framework.jni.NativeAnnotationRenderingConfig;
import com.pspdfkit.framework.jni.NativeFormRenderingConfig;

public final class NativeRenderConfigFactory {

    /**
     * Creates the native rendering config for the given annotation render configuration.
     */
    static NativeAnnotationRenderingConfig createNativeRenderingConfig(AnnotationRenderConfiguration configuration) {
        NativeFormRenderingConfig formConfig = new NativeFormRenderingConfig(configuration.formHighlightColor,
                configuration.formRequiredFieldBorderColor,
                configuration.formItemHighlightColor);
        // The four literal flags are identical for every call; only the configuration's fields
        // vary.
        return new NativeAnnotationRenderingConfig(formConfig,
                configuration.toGrayscale,
                configuration.invertColors,
                false,
                true,
                false,
                false);
    }

}
