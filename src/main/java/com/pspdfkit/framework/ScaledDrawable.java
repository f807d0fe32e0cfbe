package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.ui.drawable.PdfDrawable;

public final class ScaledDrawable extends Drawable {
   private final PdfDrawable pdfDrawable;
   private final float scale;
   private final Matrix matrix = new Matrix();

   public ScaledDrawable(PdfDrawable pdfDrawable, float scale) {
      this.pdfDrawable = pdfDrawable;
      this.scale = scale;
   }

   @Override
   public final void draw(@NonNull Canvas canvas) {
      // The canvas is not transformed here; the matrix reaches the drawable only through
      // updatePDFToViewTransformation.
      this.pdfDrawable.draw(canvas);
   }

   /**
    * setScale followed by postTranslate maps a PDF point to x times scale plus left, and bottom
    * minus y times scale. With top 0, bottom 100 and scale 1, PDF y 0 lands at
    * view y 100.
    */
   @Override
   public final void setBounds(int left, int top, int right, int bottom) {
      super.setBounds(left, top, right, bottom);
      // PDF coordinates have the y axis pointing up, hence the negative vertical scale.
      this.matrix.reset();
      this.matrix.setScale(this.scale, -this.scale);
      this.matrix.postTranslate(left, bottom);
      this.pdfDrawable.updatePDFToViewTransformation(this.matrix);
   }

   @Override
   public final void setBounds(@NonNull Rect bounds) {
      this.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
   }

   @Override
   public final void setAlpha(int alpha) {
      this.pdfDrawable.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(@Nullable ColorFilter colorFilter) {
      this.pdfDrawable.setColorFilter(colorFilter);
   }

   @Override
   public final int getOpacity() {
      return this.pdfDrawable.getOpacity();
   }
}
