/*
 * Wraps a TextAnnotationView child so a free-text annotation can be shown scaled, rotated and
 * blended inside its page bounds. The wrapper takes the child's layout params, measures and
 * centres the child, and sets the child's scaleX and scaleY from four inputs: the annotation's
 * bounding box, its unrotated content size, its rotation and, for resizable content, a stored
 * matrix. Alpha, background colour and blend-mode layering are applied on the wrapper rather than
 * on the child. The child's fixedSize flag chooses between two paths throughout. Fixed-size
 * content gets transforms at once and is measured to fit its rotated extent. Resizable content
 * keeps its transform here until applyPendingMatrix.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.utils.Size;

@SuppressLint("ViewConstructor")
public final class FreeTextAnnotationView extends ViewGroup implements AnnotationView<FreeTextAnnotation>, Recyclable {
    /**
     * Pending transform for resizable content. setTransform stores the matrix and scale here, and
     * applyPendingMatrix forwards both to the child; fixed-size content gets its transforms
     * directly instead.
     */
    private float matrixScale;
    @NonNull private final Matrix matrix = new Matrix();

    @NonNull public TextAnnotationView contentView;
    /**
     * Only takes effect when the annotation is fully opaque; draw makes an extra layer only when
     * this is not NORMAL.
     */
    @NonNull private BlendMode blendMode = BlendMode.NORMAL;
    /**
     * Reused by createBlendPaint and used to composite the layer made in draw.
     */
    @NonNull private Paint blendPaint = new Paint();
    /**
     * Filled by getLocalVisibleRect on each draw, so the blend layer covers only the visible part.
     */
    @NonNull private Rect clipRect = new Rect();

    public FreeTextAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration) {
        super(context);

        // Create the text view as the content view.
        contentView = new TextAnnotationView(context, configuration);

        // Matrix scale is always set to 1, because the final scale value will be calculated dynamically
        contentView.setTransform(matrix, 1.0f);
        // updateFromAnnotation applies alpha and background on the wrapper, so turning them off in
        // the child keeps them from being applied twice.
        contentView.setUseAlpha(false);
        contentView.setDrawBackground(false);
        addView(contentView);

        // ViewGroup skips its own drawing by default; clearing the flag lets the wrapper's
        // background colour be drawn.
        setWillNotDraw(false);
    }

    @Override
    public final FreeTextAnnotation getAnnotation() {
        return contentView.getAnnotation();
    }

    @Override
    public final void setAnnotation(@NonNull FreeTextAnnotation annotation) {
        // The child must hold the annotation before its layout params are copied and before
        // updateScale and updateFromAnnotation read it back through getAnnotation.
        contentView.setAnnotation(annotation);
        setLayoutParams(contentView.getLayoutParams());
        updateScale();
        updateFromAnnotation();
    }

    private void updateFromAnnotation() {
        final FreeTextAnnotation annotation = getAnnotation();
        if (annotation != null) {
            float alpha = annotation.getAlpha();
            setAlpha(alpha);
            // Blend modes are honoured only at full opacity; a translucent annotation falls back
            // to NORMAL, so draw makes no extra layer.
            if (alpha == 1.0f) {
                blendMode = annotation.getBlendMode();
                blendPaint = BlendModeUtils.createBlendPaint(blendPaint, blendMode);
            } else {
                blendMode = BlendMode.NORMAL;
            }

            // Set the background color.
            int annotationBackgroundColor = contentView.getAnnotationBackgroundColor();
            // A transparent background at full opacity is replaced by the colour BlendModeUtils
            // gives for the blend mode; otherwise the child's background colour is used as is.
            setBackgroundColor((annotationBackgroundColor == Color.TRANSPARENT && alpha == 1.0f) ? BlendModeUtils.getBlendColor(annotation.getBlendMode()) : annotationBackgroundColor);
        }
    }

    @Override
    public final View asView() {
        return this;
    }

    /**
     * Uses the same order as setAnnotation: the child first, then the scale, then alpha, colours
     * and blend mode.
     */
    @Override
    public final void refresh() {
        contentView.refresh();
        updateScale();
        updateFromAnnotation();
    }

    @Override
    public final void syncLayout() {
        BlendModeUtils.apply(contentView);
        // The wrapper takes the child's layout params so both are placed over the same area.
        setLayoutParams(contentView.getLayoutParams());
    }

    @Override
    public final boolean isEditing() {
        return contentView.isEditing();
    }

    @Override
    public final boolean applyPendingMatrix() {
        // Fixed-size content already got its matrix in setTransform, so there is nothing to apply
        // here and success is reported at once.
        if (contentView.fixedSize) {
            return true;
        }

        boolean result = contentView.applyPendingMatrix();
        // Once the child accepts its pending change, the stored matrix and scale are pushed to it,
        // and then scale, layout and drawing are refreshed.
        if (result) {
            contentView.setTransform(matrix, matrixScale);
            updateScale();
            requestLayout();
            invalidate();
        }

        return result;
    }

    @Override
    public final void resetTransform() {
        // Only fixed-size content is reset, to an identity matrix at scale 1; resizable content
        // keeps its stored matrix.
        if (contentView.fixedSize) {
            contentView.resetTransform();
            contentView.setTransform(new Matrix(), 1.0f);
            updateScale();
            requestLayout();
            invalidate();
        }
    }

    @Override
    public final void setChangeListener(@NonNull final AnnotationView.ChangeListener<FreeTextAnnotation> listener) {
        // Wraps the listener so it receives this wrapper rather than the inner child view.
        this.contentView.setChangeListener(new AnnotationView.ChangeListener<FreeTextAnnotation>() {
            @Override
            public final void onChange(@NonNull AnnotationView<FreeTextAnnotation> annotationView) {
                listener.onChange(FreeTextAnnotationView.this);
            }
        });
    }

    @Override
    public final void setTransform(@NonNull Matrix matrix, float scale) {
        updateScale();

        // Resizable content keeps the transform pending in this view; fixed-size content receives
        // it at once.
        if (!contentView.fixedSize) {
            this.matrix.set(matrix);
            this.matrixScale = scale;
        } else {
            contentView.setTransform(matrix, scale);
        }
    }

    private void updateScale() {
        float layoutScale = getTextScale();

        if (!contentView.fixedSize) {
            // The value MatrixUtils.mapLength derives from the stored matrix multiplies the layout
            // scale; fixed-size content uses the layout scale alone.
            float matrixScale = MatrixUtils.mapLength(1.0f, matrix);

            contentView.setScaleX(layoutScale * matrixScale);
            contentView.setScaleY(layoutScale * matrixScale);
        } else {
            contentView.setScaleX(layoutScale);
            contentView.setScaleY(layoutScale);
        }

        // Rotation is set on the child view, which is why measuring works on unrotated sizes.
        // Expects an annotation to be set.
        float rotation = getAnnotation().getRotation();
        contentView.setRotation(rotation);
    }

    @Override
    public final boolean passThrough(boolean visible) {
        return visible;
    }

    @Override
    public final boolean isResizable() {
        return !contentView.fixedSize;
    }

    @Override
    public final int getApproximateMemoryUsage() {
        return 0;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure runs first because measureRotated fits the child into this view's
        // measured size.
        if (contentView.fixedSize) {
            measureRotated();
        } else {
            measureUnrotated();
        }
    }

    private void measureUnrotated() {
        if (getAnnotation() == null) {
            return;
        }

        Size unrotatedSize = getUnrotatedSize();

        // Resizable content is measured exactly to its unrotated size, truncated to whole pixels;
        // its visible size then comes from the child scale set in updateScale.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) unrotatedSize.width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) Math.abs(unrotatedSize.height), View.MeasureSpec.EXACTLY);

        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    private void measureRotated() {
        if (getAnnotation() == null) {
            return;
        }

        Size unrotatedSize = getUnrotatedSize();

        // The largest uniform scale that fits the unrotated size into this view. For example, a
        // 100x100 view and 100x50 content give min(1, 2) = 1.
        float unrotatedScale = Math.min(Math.abs(getMeasuredWidth() / unrotatedSize.width),
                Math.abs(getMeasuredHeight() / unrotatedSize.height));

        Size unrotatedScaledSize = new Size(unrotatedSize.width * unrotatedScale, unrotatedSize.height * unrotatedScale);

        double rotationAngle = Math.toRadians(getAnnotation().getRotation());

        // Bounding extent of the rotated, scaled content: at 90 degrees a 100x50 box spans about
        // 50 wide and 100 tall.
        double scaledWidth = Math.abs(unrotatedScaledSize.width * Math.cos(rotationAngle)) + Math
                .abs(unrotatedScaledSize.height * Math.sin(rotationAngle));

        double scaledHeight = Math.abs(unrotatedScaledSize.width * Math.sin(rotationAngle)) + Math
                .abs(unrotatedScaledSize.height * Math.cos(rotationAngle));

        float layoutScale = getTextScale();

        // Fits that rotated extent into this view, then divides by the text scale because
        // updateScale also scales the child by it. In the 90-degree example this gives min(100/50,
        // 100/100) = 1 before the division.
        float scale =
                (float) Math.min(Math.abs(getMeasuredWidth() / scaledWidth), Math.abs(getMeasuredHeight() / scaledHeight)) / layoutScale;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (unrotatedScaledSize.width * scale), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) Math.abs(unrotatedScaledSize.height * scale), View.MeasureSpec.EXACTLY);

        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The size before rotation: the stored content size if there is one, otherwise the bounding
     * box, with width and height swapped for rotations of exactly 90 or 270.
     */
    private Size getUnrotatedSize() {
        Size unrotatedSize;

        RectF contentRect = getAnnotation().getInternal().getContentSize();

        if (contentRect != null) {
            // sort orders the edges so that width and height are not negative.
            contentRect.sort();
            unrotatedSize = new Size(contentRect.width(), contentRect.height());
        } else {
            int rotation = getAnnotation().getRotation();

            RectF bbox = getAnnotation().getBoundingBox();
            bbox.sort();

            // Other angles, such as 45, keep the box's own width and height.
            if (rotation != 90 && rotation != 270) {
                unrotatedSize = new Size(bbox.width(), bbox.height());
            } else {
                unrotatedSize = new Size(bbox.height(), bbox.width());
            }
        }

        return unrotatedSize;
    }

    /**
     * Ratio of the bounding box to the rotated extent of the unrotated size, taking the tighter of
     * the two axes. For example, 100x50 content at rotation 0 in a 200x100 box gives min(2, 2) =
     * 2.
     */
    private float getTextScale() {
        Size unrotatedSize = getUnrotatedSize();

        double rotationAngle = Math.toRadians(getAnnotation().getRotation());

        double scaledWidth = Math.abs(unrotatedSize.width * Math.cos(rotationAngle)) + Math.abs(unrotatedSize.height * Math.sin(rotationAngle));
        double scaledHeight = Math.abs(unrotatedSize.width * Math.sin(rotationAngle)) + Math.abs(unrotatedSize.height * Math.cos(rotationAngle));

        return (float) Math.min(Math.abs(getAnnotation().getBoundingBox().width() / scaledWidth),
                Math.abs(getAnnotation().getBoundingBox().height() / scaledHeight));
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!contentView.fixedSize) {
            measureUnrotated();
        } else {
            measureRotated();
        }

        // Centres the child; integer division drops a spare pixel, so a width of 101 with a
        // 50-wide child places it at 25.
        int contentLeft = (getWidth() - contentView.getMeasuredWidth()) / 2;
        int contentTop = (getHeight() - contentView.getMeasuredHeight()) / 2;

        contentView.layout(contentLeft,
                contentTop,
                contentLeft + contentView.getMeasuredWidth(),
                contentTop + contentView.getMeasuredHeight());
    }

    @Override
    public final void recycle() {
        contentView.recycle();
    }

    @Override
    public final void draw(Canvas canvas) {
        final int saveCount = canvas.save();
        // getLocalVisibleRect returns false when nothing is visible, and then no layer is made;
        // otherwise drawing goes into an offscreen layer that blendPaint composites when it is
        // restored.
        if (blendMode != BlendMode.NORMAL && getLocalVisibleRect(clipRect)) {
            canvas.saveLayer(clipRect.left,
                    clipRect.top,
                    clipRect.right,
                    clipRect.bottom,
                    blendPaint,
                    Canvas.ALL_SAVE_FLAG);
        }

        super.draw(canvas);
        // Restoring to the count saved before saveLayer pops the layer too, whether or not one was
        // made.
        canvas.restoreToCount(saveCount);
    }
}
