/*
 * Adds a fill color, a border style and an optional dash pattern to the base shape, and sets up
 * paints for outlined shapes. applyPaint gives the stroke miter joins and, for dashed borders, a
 * dash effect sized in multiples of the stroke width. applyPaints also gives the fill paint the
 * fill color with the same alpha as the stroke, so both parts fade together.
 */
package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

public abstract class BorderedShape extends BaseShape {

  @ColorInt
  public int fillColor;

  @NonNull
  public BorderStyle borderStyle;

  /**
   * Each entry is a length in stroke widths, and it is read only when borderStyle is DASHED; null
   * means a solid stroke even if the style is DASHED.
   */
  @Nullable
  public List<Integer> dashArray;

  public BorderedShape(@ColorInt int strokeColor, @ColorInt int fillColor, float strokeWidth, @FloatRange(from = 0, to = 1) float alpha, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
    super(strokeColor, strokeWidth, alpha);
    this.borderStyle = borderStyle;
    this.dashArray = dashArray;
    this.fillColor = fillColor;
  }

  protected final void applyPaints(@NonNull Paint p, @Nullable Paint fillPaint, @NonNull Matrix matrix, float scaleFactor) {
    applyPaint(p, matrix, scaleFactor);

    if (fillPaint != null) {
      fillPaint.setColor(fillColor);
      // setColor already applied the alpha byte of fillColor; a fill of 0 stays fully transparent,
      // and any other fill takes the stroke's alpha.
      if (fillColor != 0) {
        fillPaint.setAlpha(p.getAlpha());
      }
    }
  }

  @Override
  protected final void applyPaint(@NonNull Paint paint, @NonNull Matrix matrix, float scaleFactor) {
    super.applyPaint(paint, matrix, scaleFactor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.MITER);
    paint.setStrokeMiter(10.0f);
    paint.setStrokeCap(Paint.Cap.SQUARE);

    paint.setPathEffect(null);
    // Same pixel width that the base applyPaint set, recomputed so the dash lengths scale with the
    // visible stroke.
    float strokeWidthInPixels = MatrixUtils.mapLength(strokeWidth, matrix) / scaleFactor;

    if (borderStyle == BorderStyle.DASHED && dashArray != null) {
      final float[] dashPattern = new float[dashArray.size()];

      for (int j = 0; j < dashArray.size(); j++) {
        // Dash lengths scale with the stroke: a dash array of [3, 1] at a width of 2 px becomes
        // [6, 2], so the pattern keeps its shape at any zoom.
        dashPattern[j] = dashArray.get(j) * strokeWidthInPixels;
      }

      paint.setPathEffect(new DashPathEffect(dashPattern, 0.0f));
      // BUTT caps stop each dash at its set length; SQUARE caps would stretch every dash by half a
      // stroke width at each end and shrink the gaps.
      paint.setStrokeCap(Paint.Cap.BUTT);
    } else {
      paint.setPathEffect(null);
      paint.setStrokeCap(Paint.Cap.SQUARE);
    }
  }
}
