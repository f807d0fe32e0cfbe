// Stand-in for the PDF viewer SDK's thumbnail label style (not served): called members only.
package com.pspdfkit.framework;

/** The text appearance and background of thumbnail labels, as resource ids (0 for none). */
public final class ThumbnailStyle {
    public final int itemLabelStyle;
    public final int itemLabelBackground;

    public ThumbnailStyle(int itemLabelStyle, int itemLabelBackground) {
        this.itemLabelStyle = itemLabelStyle;
        this.itemLabelBackground = itemLabelBackground;
    }
}
