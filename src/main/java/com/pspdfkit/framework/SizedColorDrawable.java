/*
 * A ColorDrawable sized at construction, whose intrinsic width and height report its current
 * bounds. Layouts therefore measure it at that size and follow any later setBounds.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

public final class SizedColorDrawable extends ColorDrawable {
   public SizedColorDrawable(@ColorInt int color, @IntRange(from = 0L) int width, @IntRange(from = 0L) int height) {
      super(color);
      this.setBounds(0, 0, width, height);
   }

   @Override
   public final int getIntrinsicWidth() {
      return this.getBounds().width();
   }

   @Override
   public final int getIntrinsicHeight() {
      return this.getBounds().height();
   }
}
