// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration.annotations;

public enum AnnotationReplyFeatures {
    ENABLED, READ_ONLY, DISABLED
}
