// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

public enum AnnotationType {
    NONE, CARET, CIRCLE, FILE, FREETEXT, HIGHLIGHT, INK, LINE, LINK, NOTE, POLYGON, POLYLINE, RICHMEDIA, SCREEN, SOUND,
    SQUARE, SQUIGGLY, STAMP, STRIKEOUT, UNDERLINE, WIDGET
}
