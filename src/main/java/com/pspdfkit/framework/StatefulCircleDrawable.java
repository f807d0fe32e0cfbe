/*
 * Draws three circles centered in its bounds. The first is a base circle, white when enabled and
 * gray when disabled. The second is a fill circle in the fill color, or a checkerboard shader
 * under the color for translucent fills. The third is a 1 dp outline in the stroke color whose
 * radius comes from the stroke width. updatePaints rebuilds the paints from the stored alpha,
 * enabled flag and bounds width, and runs after every bounds, alpha or state change.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class StatefulCircleDrawable extends Drawable {
   @NonNull
   private final Paint fillPaint;
   @NonNull
   private final Paint strokePaint;
   @NonNull
   private final Paint shadowPaint;
   private final int innerRadius;
   private final int strokeWidth;
   @Nullable
   private CheckerboardShaderFactory patternFactory;
   @ColorInt
   private final int strokeColor;
   @ColorInt
   private final int fillColor;
   @IntRange(
      from = 0L,
      to = 255L
   )
   private int alpha = 255;
   private boolean enabled = true;

   public StatefulCircleDrawable(@NonNull Context context, @ColorInt int strokeColor, @ColorInt int fillColor) {
      // The outline circle's radius defaults to 10 dp.
      this(context, strokeColor, fillColor, 10);
   }

   public StatefulCircleDrawable(@NonNull Context context, @ColorInt int strokeColor, @ColorInt int fillColor, int strokeWidthDp) {
      this.strokeColor = strokeColor;
      this.fillColor = fillColor;
      this.fillPaint = new Paint();
      this.strokePaint = new Paint();
      this.shadowPaint = new Paint();
      this.strokePaint.setColor(strokeColor);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      // The outline's line width is fixed at 1 dp; strokeWidthDp only sets the outline circle's
      // radius in draw.
      this.strokePaint.setStrokeWidth((float)DisplayUtils.dpToPx(context, 1));
      this.strokePaint.setAntiAlias(true);
      this.shadowPaint.setStyle(Paint.Style.FILL);
      this.shadowPaint.setAntiAlias(true);
      this.shadowPaint.setColor(Color.WHITE);
      // The base and fill circles use this 8 dp radius; the outline uses strokeWidth.
      this.innerRadius = DisplayUtils.dpToPx(context, 8);
      this.strokeWidth = DisplayUtils.dpToPx(context, strokeWidthDp);
      // Translucent fill colors are drawn over a checkerboard pattern.
      if(Color.alpha(fillColor) != 255) {
         this.patternFactory = new CheckerboardShaderFactory(context);
      }

      this.updatePaints();
   }

   private void updatePaints() {
      // Reset clears the previous color, shader and filter, so a color filter from setColorFilter
      // is lost whenever the paints are rebuilt.
      this.fillPaint.reset();
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.fillPaint.setAntiAlias(true);
      if(this.patternFactory == null) {
         this.fillPaint.setColor(this.fillColor);
      } else {
         // The constructor calls this before bounds are set, so the width is 0 and the small
         // checker cell is used until the first bounds change.
         this.fillPaint.setShader(this.patternFactory.createPatternShader(this.getBounds().width(), this.fillColor));
      }

      // Alpha is applied after the color or shader, because setColor would overwrite it. The base
      // circle does not take this alpha.
      this.fillPaint.setAlpha(this.alpha);
      this.strokePaint.setAlpha(this.alpha);
      Paint paint = this.shadowPaint;
      int color;
      if(this.enabled) {
         color = Color.WHITE;
      } else {
         color = Color.GRAY;
      }

      paint.setColor(color);
   }

   @Override
   public final void draw(@NonNull Canvas canvas) {
      int width = this.getBounds().width();
      int height = this.getBounds().height();
      // The base radius is one pixel less than the fill radius, so the base stays inside the
      // fill's edge.
      canvas.drawCircle((float)width / 2.0F, (float)height / 2.0F, (float)(this.innerRadius - 1), this.shadowPaint);
      canvas.drawCircle((float)width / 2.0F, (float)height / 2.0F, (float)this.innerRadius, this.fillPaint);
      canvas.drawCircle((float)width / 2.0F, (float)height / 2.0F, (float)this.strokeWidth, this.strokePaint);
   }

   @Override
   protected final void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      this.updatePaints();
   }

   @Override
   public final void setAlpha(@IntRange(from = 0L,to = 255L) int alpha) {
      this.alpha = alpha;
      this.updatePaints();
      // Invalidating makes the new alpha show without waiting for another redraw trigger.
      this.invalidateSelf();
   }

   @Override
   public final int getAlpha() {
      return this.alpha;
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      // Only the fill paint takes the filter; the base and outline are unaffected.
      this.fillPaint.setColorFilter(colorFilter);
   }

   @Override
   public final int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public final boolean isStateful() {
      // Returning true makes the framework pass state changes to onStateChange.
      return true;
   }

   @Override
   protected final boolean onStateChange(int[] stateSet) {
      // The drawable counts as enabled only if state_enabled is in the set; for example, a set
      // holding only a pressed state counts as disabled.
      int length = stateSet.length;
      int index = 0;

      boolean isEnabled;
      while(true) {
         if(index >= length) {
            isEnabled = false;
            break;
         }

         if(stateSet[index] == android.R.attr.state_enabled) {
            isEnabled = true;
            break;
         }

         ++index;
      }

      boolean changed;
      // The method returns true only when the enabled flag flips, which tells the framework to
      // redraw; the paints are rebuilt either way.
      if(isEnabled == this.enabled) {
         changed = false;
      } else {
         changed = true;
      }

      this.enabled = isEnabled;
      this.updatePaints();
      return changed;
   }
}
