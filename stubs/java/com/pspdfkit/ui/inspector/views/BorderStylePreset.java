// Stand-in for the PDF SDK's BorderStylePreset (not served): called members only.
package com.pspdfkit.ui.inspector.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

/** A border style with its dash pattern (null for solid lines). */
public class BorderStylePreset {
    @NonNull private final BorderStyle borderStyle;
    @Nullable private final List<Integer> dashArray;

    public BorderStylePreset(@NonNull BorderStyle borderStyle) {
        this(borderStyle, null);
    }

    public BorderStylePreset(@NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        this.borderStyle = borderStyle;
        this.dashArray = dashArray;
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    @Nullable
    public List<Integer> getDashArray() {
        return dashArray;
    }
}
