/*
 * Mutable sizing options for placing stamps: minimum, maximum and aspect-ratio behaviour read by
 * StampAnnotationCreator.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public final class StampPlacementSettings {
    public final Context context;
    float minWidth;
    float minHeight;
    // Whether the stamp keeps the aspect ratio of its image
    public boolean preserveAspectRatio;
    public float maxWidth;
    public float maxHeight;

    /**
     * Defaults are 32 minimum and 250 maximum in each dimension, with aspect ratio preserved.
     */
    public StampPlacementSettings(@NonNull Context context) {
        this.minWidth = 32;
        this.minHeight = 32;
        this.preserveAspectRatio = true;
        this.maxWidth = 250;
        this.maxHeight = 250;
        this.context = context;
    }
}
