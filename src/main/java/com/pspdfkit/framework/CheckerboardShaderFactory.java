/*
 * Builds a repeating checkerboard shader whose cell size depends on the size of the area it will
 * fill. The constructor converts three dp measurements to pixels once. createPatternShader then
 * picks the small or large cell, paints two diagonal cells on a tile two cells wide, covers the
 * whole tile with the caller's color, and wraps the tile in a shader that repeats in both
 * directions.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

final class CheckerboardShaderFactory {
   private final int thresholdSize;
   private final int smallCellSize;
   private final int largeCellSize;

   public CheckerboardShaderFactory(@NonNull Context context) {
      this.thresholdSize = DisplayUtils.dpToPx(context, 36);
      this.smallCellSize = DisplayUtils.dpToPx(context, 3);
      this.largeCellSize = DisplayUtils.dpToPx(context, 8);
   }

   @NonNull
   public final BitmapShader createPatternShader(@IntRange(from = 0L) int size, @ColorInt int color) {
      int cellSize;
      // Sizes below the threshold get the small cell. For example, with a threshold of 72 px, a
      // size of 50 uses the small cell and a size of 72 or more uses the large one.
      if(size < this.thresholdSize) {
         cellSize = this.smallCellSize;
      } else {
         cellSize = this.largeCellSize;
      }

      Bitmap bitmap = Bitmap.createBitmap(cellSize * 2, cellSize * 2, Bitmap.Config.ARGB_8888);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(570425344);
      Canvas canvas = new Canvas(bitmap);
      Rect rect = new Rect(0, 0, cellSize, cellSize);
      canvas.drawRect(rect, paint);
      // Moving the square by one cell on both axes puts the second square in the opposite corner,
      // which gives the diagonal checker pair.
      rect.offset(cellSize, cellSize);
      canvas.drawRect(rect, paint);
      rect.set(0, 0, cellSize * 2, cellSize * 2);
      // The caller's color is drawn over the whole tile last, so a translucent color lets the two
      // checker squares show through.
      paint.setColor(color);
      canvas.drawRect(rect, paint);
      return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
   }
}
