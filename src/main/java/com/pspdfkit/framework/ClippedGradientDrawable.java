/*
 * A GradientDrawable filled with one color and stroked at half the stroke paint's width, sized to
 * the given dimensions, with rounded corners only when clipping is enabled. Without clipping, draw
 * insets the canvas clip and its own bounds by the inset paint's stroke width. With clipping, draw
 * only translates the canvas. Either way it can shift left or right by that width before the
 * gradient draws itself.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public final class ClippedGradientDrawable extends GradientDrawable {
   private final int strokeInset;
   private final boolean clipEnabled;
   private final boolean shiftLeft;
   private final boolean shiftRight;

   public ClippedGradientDrawable(@ColorInt int color, @IntRange(from = 0L) int width, @IntRange(from = 0L) int height, @NonNull Paint strokePaint, @NonNull Paint insetPaint, boolean clipEnabled, boolean shiftLeft, boolean shiftRight) {
      // The stroke width is truncated to whole pixels; for example, 2.7 becomes 2.
      this.strokeInset = (int)insetPaint.getStrokeWidth();
      this.clipEnabled = clipEnabled;
      this.shiftLeft = shiftLeft;
      this.shiftRight = shiftRight;
      this.setColor(color);
      this.setBounds(0, 0, width, height);
      if(clipEnabled) {
         this.setCornerRadius(15.0F);
      }

      // Integer division halves the stroke width, so a 3 px stroke gives 1.
      this.setStroke((int)strokePaint.getStrokeWidth() / 2, strokePaint.getColor());
   }

   @Override
   public final void draw(Canvas canvas) {
      if(!this.clipEnabled) {
         // For example, a clip of 0,0,100,50 with an inset of 4 becomes 4,4,96,46, and shiftLeft
         // moves it to 0,4,92,46. REPLACE discards the caller's clip, and the bounds follow the
         // rect so the gradient fills exactly that area.
         Rect rect = new Rect(canvas.getClipBounds());
         rect.inset(this.strokeInset, this.strokeInset);
         if(this.shiftLeft) {
            rect.offset(-this.strokeInset, 0);
         }

         if(this.shiftRight) {
            rect.offset(this.strokeInset, 0);
         }

         canvas.clipRect(rect, Region.Op.REPLACE);
         this.setBounds(rect);
      } else {
         if(this.shiftLeft) {
            // If both shift flags are set, the two translations cancel out.
            canvas.translate(-((float)this.strokeInset), 0.0F);
         }

         if(this.shiftRight) {
            canvas.translate((float)this.strokeInset, 0.0F);
         }
      }

      super.draw(canvas);
   }
}
