package com.pspdfkit.framework;

/**
 * Kinds of annotation creation modes.
 */
public enum AnnotationCreationType {
    INK_ANNOTATIONS, // Ink annotation mode.
    NOTE_ANNOTATIONS, // Note annotation mode.
    FREETEXT_ANNOTATIONS, // Freetext annotation mode.
    HIGHLIGHT_ANNOTATIONS, // Highlight annotation mode.
    SQUIGGLY_ANNOTATIONS, // Squiggly annotation mode.
    UNDERLINE_ANNOTATIONS, // Underline annotation mode.
    SIGNATURE_ANNOTATIONS, // Signature annotation mode.
    STRIKEOUT_ANNOTATIONS, // Strikeout annotation mode.
    STAMP_ANNOTATIONS, // Stamp annotation mode.
    IMAGE_ANNOTATIONS, // Image annotation mode.
    CAMERA_ANNOTATIONS, // Camera annotation mode.
    LINE_ANNOTATIONS, // Line annotation mode.
    SQUARE_ANNOTATIONS, // Square annotation mode.
    CIRCLE_ANNOTATIONS, // Circle annotation mode.
    POLYGON_ANNOTATIONS, // Polygon annotation mode.
    POLYLINE_ANNOTATIONS, // Polyline annotation mode.
    NONE_ANNOTATIONS, // None annotation mode.
    /**
     * The last two are tool states rather than annotation kinds, but they share this enum.
     */
    ERASER_ANNOTATIONS, // Eraser mode.
    TEXT_SELECTION // Text selection mode.
}
