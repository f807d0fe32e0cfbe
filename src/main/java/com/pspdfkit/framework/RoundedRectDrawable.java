/*
 * Draws a rounded rectangle in three layers: a white base, a tint layer and a border ring. An
 * opaque tint is applied through a multiply color filter. A translucent tint is drawn as a
 * checkerboard shader with the tint laid over it. onBoundsChange recomputes the rectangle,
 * rebuilds the tint paint for the new width and rebuilds the border path, so draw paints an empty
 * rectangle until bounds are set.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class RoundedRectDrawable extends Drawable {
   @NonNull
   private final Paint shadowPaint;
   @NonNull
   private final Paint tintPaint;
   @NonNull
   private final Paint pathPaint;
   private final float cornerRadius;
   private float borderWidth;
   @NonNull
   private RectF boundsRect;
   @NonNull
   private Path borderPath;
   @ColorInt
   private final int tintColor;
   @Nullable
   private CheckerboardShaderFactory patternFactory;

   public RoundedRectDrawable(@NonNull Context context, @ColorInt int tintColor) {
      this.shadowPaint = new Paint();
      this.tintPaint = new Paint();
      this.pathPaint = new Paint();
      this.boundsRect = new RectF();
      this.borderPath = new Path();
      this.tintColor = tintColor;
      this.shadowPaint.setStyle(Paint.Style.FILL);
      this.shadowPaint.setAntiAlias(true);
      this.shadowPaint.setColor(Color.WHITE);
      // Only translucent tints get a pattern factory, and updateTint chooses its mode by whether
      // the factory exists.
      if(Color.alpha(tintColor) != 255) {
         this.patternFactory = new CheckerboardShaderFactory(context);
      }

      // Width 0 picks the small checker cell; the first bounds change replaces this paint.
      this.updateTint(0);
      this.pathPaint.setStyle(Paint.Style.FILL);
      this.pathPaint.setDither(true);
      this.pathPaint.setAntiAlias(true);
      this.pathPaint.setColor(-1426063361);
      // The border color is multiplied with a dimmed form of the tint.
      this.pathPaint.setColorFilter(new PorterDuffColorFilter(ThemeColorUtils.getDimmedColor(tintColor), PorterDuff.Mode.MULTIPLY));
      this.cornerRadius = (float)DisplayUtils.dpToPx(context, 2);
      this.borderWidth = (float)DisplayUtils.dpToPx(context, 1);
   }

   private void updateTint(int width) {
      // Reset clears the previous shader or filter, so the two modes never mix. It also drops any
      // alpha or color filter set through setAlpha or setColorFilter on each bounds change.
      this.tintPaint.reset();
      this.tintPaint.setStyle(Paint.Style.FILL);
      this.tintPaint.setAntiAlias(true);
      if(this.patternFactory == null) {
         this.tintPaint.setColor(-1426063361);
         this.tintPaint.setColorFilter(new PorterDuffColorFilter(this.tintColor, PorterDuff.Mode.MULTIPLY));
      } else {
         // The bounds width chooses between the small and large checker cells.
         this.tintPaint.setShader(this.patternFactory.createPatternShader(width, this.tintColor));
      }

   }

   @Override
   public final void draw(@NonNull Canvas canvas) {
      // The base goes first so a translucent tint blends over white, and the border goes last on
      // top.
      canvas.drawRoundRect(this.boundsRect, this.cornerRadius, this.cornerRadius, this.shadowPaint);
      canvas.drawRoundRect(this.boundsRect, this.cornerRadius, this.cornerRadius, this.tintPaint);
      canvas.drawPath(this.borderPath, this.pathPaint);
   }

   @Override
   public final void setAlpha(@IntRange(from = 0L,to = 255L) int alpha) {
      // Only the tint layer takes the alpha; the base and border keep theirs.
      this.tintPaint.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      this.tintPaint.setColorFilter(colorFilter);
   }

   @Override
   public final int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   protected final void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      this.boundsRect.set(bounds);
      this.updateTint(bounds.width());
      // Even-odd fill of outer and inset round rects leaves only the border ring.
      this.borderPath.reset();
      this.borderPath.addRoundRect(this.boundsRect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
      this.borderPath.setFillType(Path.FillType.EVEN_ODD);
      RectF innerRect = new RectF(this.boundsRect);
      // For example, bounds of 0,0,40,20 with a 2 px border give an inner rect of 2,2,38,18 with
      // corner radius max(4 − 2, 0) = 2. If the inset leaves no area, only the outer shape is
      // added and the whole rectangle fills with the border color.
      innerRect.inset(this.borderWidth, this.borderWidth);
      if(innerRect.width() > 0.0F && innerRect.height() > 0.0F) {
         this.borderPath.addRoundRect(innerRect, Math.max(this.cornerRadius - this.borderWidth, 0.0F), Math.max(this.cornerRadius - this.borderWidth, 0.0F), Path.Direction.CW);
      }

   }
}
