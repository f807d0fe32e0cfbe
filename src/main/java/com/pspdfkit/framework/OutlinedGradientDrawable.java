/*
 * A GradientDrawable filled with one color, given bounds from the origin to the given size, and
 * outlined in the stroke paint's color at its stroke width truncated to whole pixels.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public final class OutlinedGradientDrawable extends GradientDrawable {
   public OutlinedGradientDrawable(@ColorInt int color, @IntRange(from = 0L) int width, @IntRange(from = 0L) int height, @NonNull Paint strokePaint) {
      this.setColor(color);
      this.setBounds(0, 0, width, height);
      this.setStroke((int)strokePaint.getStrokeWidth(), strokePaint.getColor());
   }
}
