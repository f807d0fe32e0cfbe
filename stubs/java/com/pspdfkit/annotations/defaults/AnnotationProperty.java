// Stand-in for the PDF SDK's annotation defaults API (not served): called members only.
package com.pspdfkit.annotations.defaults;

public enum AnnotationProperty {
    COLOR, FILL_COLOR, THICKNESS, ANNOTATION_ALPHA, TEXT_SIZE, BORDER_STYLE, LINE_ENDS, LINE_ENDS_FILL_COLOR, ANNOTATION_NOTE
}
