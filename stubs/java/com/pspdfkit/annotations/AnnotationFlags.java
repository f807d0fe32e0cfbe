// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

public enum AnnotationFlags {
    INVISIBLE, HIDDEN, PRINT, NOZOOM, NOROTATE, NOVIEW, READONLY, LOCKED, TOGGLENOVIEW, LOCKEDCONTENTS
}
