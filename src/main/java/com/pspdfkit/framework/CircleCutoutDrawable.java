/*
 * Renders a drawable into a square bitmap with a tinted circle around it, where the circle covers
 * only the pixels the drawable leaves transparent. All the work happens once in the constructor.
 * draw only blits the cached bitmap with a paint that carries the alpha and color filter set
 * later, and the intrinsic size reports the bitmap's size.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public final class CircleCutoutDrawable extends Drawable {
   @NonNull
   private final Paint paint;
   @NonNull
   private final Bitmap cutoutBitmap;

   public CircleCutoutDrawable(@NonNull Context context, @NonNull Drawable drawable, @ColorInt int color) {
      Bitmap source;
      // A BitmapDrawable's bitmap is used as it is. Any other drawable is rasterized at its
      // intrinsic size, or into a 1x1 bitmap when it reports no positive width or height.
      if(drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null) {
         source = ((BitmapDrawable)drawable).getBitmap();
      } else {
         if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            source = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
         } else {
            source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
         }

         Canvas sourceCanvas = new Canvas(source);
         drawable.setBounds(0, 0, sourceCanvas.getWidth(), sourceCanvas.getHeight());
         drawable.draw(sourceCanvas);
      }

      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      // The square side is the source width plus 8 dp of padding on each side. For example, a 48
      // px source with 8 dp = 16 px gives a side of 80 and a radius of 40. The source height is
      // not used, so a source taller than the side is centered and cut at top and bottom.
      int size = sourceWidth + DisplayUtils.dpToPx(context, 8) * 2;
      float radius = (float)size / 2.0F;
      this.cutoutBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // Bounds match the bitmap, so the drawable draws at its natural size even before a caller
      // sets bounds.
      this.setBounds(0, 0, size, size);
      Paint circlePaint = new Paint();
      circlePaint.setAntiAlias(true);
      // The circle keeps the tint's RGB but always uses alpha 240, whatever alpha the tint has.
      circlePaint.setColor(Color.argb(240, Color.red(color), Color.green(color), Color.blue(color)));
      // SRC_OUT paints the circle only where the centered bitmap left pixels transparent.
      circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
      Canvas canvas = new Canvas(this.cutoutBitmap);
      // The source must be drawn before the circle, because SRC_OUT decides where to paint from
      // what is already in the bitmap.
      canvas.drawBitmap(source, ((float)size - (float)sourceWidth) / 2.0F, ((float)size - (float)sourceHeight) / 2.0F, null);
      canvas.drawCircle(radius, radius, radius, circlePaint);
   }

   @Override
   public final void draw(@NonNull Canvas canvas) {
      canvas.drawBitmap(this.cutoutBitmap, 0.0F, 0.0F, this.paint);
   }

   @Override
   public final void setAlpha(int alpha) {
      this.paint.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      this.paint.setColorFilter(colorFilter);
   }

   @Override
   public final int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public final int getIntrinsicWidth() {
      return this.cutoutBitmap.getWidth();
   }

   @Override
   public final int getIntrinsicHeight() {
      return this.cutoutBitmap.getHeight();
   }
}
