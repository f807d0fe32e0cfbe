/*
 * Holds the stroke color, width, alpha and sync state shared by every drawable shape, and leaves
 * drawing and point input to subclasses. Subclasses may also override conversion to an annotation,
 * updating from one and erasing; otherwise createAnnotation returns null and the other three throw
 * IllegalStateException. Subclasses call applyPaint before drawing so the Paint matches the
 * shape's style at the current view scale.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// This class represents a generic Shape supporting common operations like drawing, updating,
// creating and converting to annotation. This class must be inherited from in order to be used.
public abstract class BaseShape {

  // Shape potential states.
  @IntDef({ShapeState.NONE, ShapeState.DIRTY, ShapeState.SYNCED})
  @Retention(RetentionPolicy.SOURCE)
  public @interface ShapeState {
    // state starts as NONE; InkShape sets it to DIRTY when lines read from an annotation replace
    // its strokes.
    int NONE = 1;
    int DIRTY = 2;
    int SYNCED = 3;
  }

  public float strokeWidth;
  public float alpha;

  @ColorInt
  public int color;

  @ShapeState
  public int state = ShapeState.NONE;

  @NonNull
  public static Paint createStrokePaint() {
    // Each call returns a new Paint that the caller owns, so the settings of one shape never leak
    // into another shape's paint.
    final Paint p = new Paint();
    p.setAntiAlias(true);
    p.setDither(true);
    p.setStyle(Paint.Style.STROKE);
    return p;
  }

  @NonNull
  public static Paint createFillPaint() {
    final Paint p = new Paint();
    p.setAntiAlias(true);
    p.setDither(true);
    p.setStyle(Paint.Style.FILL);
    return p;
  }

  /**
   * alpha is a fraction from 0 to 1; applyPaint converts it to the 0 to 255 range that Paint uses.
   */
  public BaseShape(@ColorInt int color, float strokeWidth, @FloatRange(from = 0.0, to = 1.0) float alpha) {
    this.color = color;
    this.strokeWidth = strokeWidth;
    this.alpha = alpha;
  }

  public abstract void draw(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, @NonNull Matrix matrix, float scaleFactor);

  public abstract void addPoint(@NonNull PointF point, @NonNull Matrix matrix, float scale);

  public abstract void drawScaled(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, @NonNull Matrix matrix, float scaleFactor);

  /**
   * Same as applyAnnotation with updateFields set to true; it is final so subclasses change only
   * the four-argument method.
   */
  public final boolean applyAnnotationDefault(@NonNull Annotation annotation, @NonNull Matrix matrix, float scale) {
    return applyAnnotation(annotation, matrix, scale, true);
  }

  @Nullable
  public Annotation createAnnotation(int page, @NonNull Matrix toPdfMatrix, float scaleFactor) {
    // Null means this shape produces no annotation; LineShape overrides it.
    return null;
  }

  public boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float scale, boolean updateFields) {
    throw new IllegalStateException("applyAnnotation is not implemented for this shape.");
  }

  public boolean updateAnnotation(@NonNull Annotation annotation, @NonNull Matrix toPdfMatrix, float scaleFactor) {
    throw new IllegalStateException("updateAnnotation is not implemented for this shape.");
  }

  public boolean eraseAt(float x, float y, float radius) {
    throw new IllegalStateException("eraseAt is not implemented for this shape.");
  }

  protected void applyPaint(@NonNull Paint paint, @NonNull Matrix matrix, float scaleFactor) {
    paint.setColor(this.color);
    // Alpha is scaled to 0..255 and rounded, so 0.5 becomes round(127.5) = 128; this replaces the
    // alpha byte that setColor took from color.
    paint.setAlpha(Math.round(255f * this.alpha));
    // The width is mapped through matrix by MatrixUtils.mapLength and then divided by scaleFactor,
    // so a mapped length of 6 with scaleFactor 2 gives a 3 px stroke.
    paint.setStrokeWidth(MatrixUtils.mapLength(strokeWidth, matrix) / scaleFactor);
  }
}
