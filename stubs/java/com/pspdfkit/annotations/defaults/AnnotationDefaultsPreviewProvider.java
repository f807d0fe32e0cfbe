// Stand-in for the PDF SDK's annotation defaults API (not served): called members only.
package com.pspdfkit.annotations.defaults;

public interface AnnotationDefaultsPreviewProvider extends AnnotationDefaultsProvider {

    boolean isPreviewEnabled();
}
