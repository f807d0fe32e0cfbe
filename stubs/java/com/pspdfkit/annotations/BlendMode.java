// Stand-in for the PDF SDK's blend modes (not served): called members only.
package com.pspdfkit.annotations;

public enum BlendMode {
    NORMAL, MULTIPLY, SCREEN, OVERLAY, DARKEN, LIGHTEN
}
