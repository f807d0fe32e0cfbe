// Stand-in for the PDF engine's annotation types (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeAnnotationType {
    NONE, CARET, CIRCLE, FILE, FREETEXT, HIGHLIGHT, INK, LINE, LINK, NOTE, POLYGON, POLYLINE, RICHMEDIA, SCREEN, SOUND,
    SQUARE, SQUIGGLY, STAMP, STRIKEOUT, UNDERLINE, WIDGET
}
