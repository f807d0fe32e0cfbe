/*
 * Snaps an annotation's edges to a guide rectangle while a ResizableView handle is dragged, and
 * holds the paint and state used for guide lines. The constructor builds a dashed stroke Paint
 * from the theme's guide colour and stroke width and the configuration's dash intervals, and it
 * reads the snap allowance and guide margin. applySnap changes only the deltas of an EdgeRect.
 * Corner handles slide the corner along a diagonal of the rect onto the guide's top or bottom
 * line, and side handles clamp each edge to the guide. getSnapMode maps a handle to a
 * GuideSnapMode constant, and reset clears the active handle and guide path and then redraws the
 * view.
 */
package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;

/**
 * Snap vertical and horizontal guidelines when resizing for ResizableView.
 */
public final class ResizeGuideSnapper {

    /** Guide margin taken from the annotation theme configuration. */
    @FloatRange(from = 0) final float guideMargin;

    /** Max distance from the target where the snapping will begin. */
    @FloatRange(from = 0) final float snapAllowance;

    /**
     * The view that reset invalidates.
     */
    @NonNull final ResizableView view;

    /** Paint used to draw the guides. */
    @NonNull final Paint guidePaint;

    /** Path to draw guides. */
    @Nullable Path guidePath;

    /** Currently resized handle. */
    @Nullable ResizableView.HandlePosition activeHandle;

    /** Temporary bounds. */
    @NonNull final Rect tmpBounds = new Rect();

    /** X offset of guide from the view. */
    int offsetX = 0;

    /** Y offset of guide from the view. */
    int offsetY = 0;

    @NonNull EdgeRect snapState = new EdgeRect();

    public ResizeGuideSnapper(@NonNull final ResizableView view, @NonNull PdfConfiguration configuration) {
        final AnnotationThemeConfiguration annotationConf = ThemeConfigurations.getAnnotationThemeConfiguration();

        this.view = view;
        this.snapAllowance = configuration.getResizeGuideSnapAllowance();
        this.guideMargin = annotationConf.guideMargin;

        guidePaint = new Paint();
        guidePaint.setColor(annotationConf.guideColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(annotationConf.guideStrokeWidth);
        // DashPathEffect takes a float array, so the configured intervals are copied into one; it
        // needs an even count of at least two entries.
        float[] guideLineIntervals = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < guideLineIntervals.length; i++) {
            guideLineIntervals[i] = configuration.getGuideLineIntervals().get(i);
        }
        guidePaint.setPathEffect(new DashPathEffect(guideLineIntervals, 0f));
    }

    /**
     * The handle and path are cleared before invalidate, so the redraw it requests runs with
     * neither set.
     */
    public final void reset() {
        activeHandle = null;
        guidePath = null;
        view.invalidate();
    }

    /**
     * Applies snapping to edgeRect according to guide rectangle and current handle.
     *
     * @param handle where the context of snapping lies.
     * @param edgeRect gets modified by snap operation, containing delta modifications of current annotation rectangle.
     * @param guideRect the rectangle which defines guide lines
     * @return true if rectangle was modified
     */
    static boolean applySnap(
            @NonNull final ResizableView.HandlePosition handle,
            @NonNull final EdgeRect edgeRect,
            @NonNull final RectF guideRect) {

        boolean snap = false;
        // Deltas are written relative to edgeRect.rect, and adding them to that rect gives the
        // snapped position; this method changes only the deltas, never the rect itself.
        final RectF snapRect = edgeRect.rect;
        final RectF delta = edgeRect.delta;

        PointF intersection;

        switch (handle) {
            case TOP_LEFT:
                // A corner whose top value is greater than the guide's top moves to the point
                // where y = guideRect.top meets the line through this corner and the opposite
                // corner. The corner thus slides along that diagonal, and the rect keeps its
                // proportions.
                if (edgeRect.top() > guideRect.top) {
                    // y=top
                    intersection = MathUtils.intersection(edgeRect.left(),
                            edgeRect.top(),
                            edgeRect.right(),
                            edgeRect.bottom(),
                            guideRect.left,
                            guideRect.top,
                            guideRect.right,
                            guideRect.top);
                    delta.top = intersection.y - snapRect.top;
                    delta.left = intersection.x - snapRect.left;
                    snap = true;
                }
                break;
            case BOTTOM_LEFT:
                // Bottom corners compare against the guide's bottom instead, and snap when the
                // edge's bottom is the smaller value; this corner uses the diagonal from top-right
                // to bottom-left.
                if (edgeRect.bottom() < guideRect.bottom) {
                    // y=bottom
                    intersection = MathUtils.intersection(edgeRect.right(),
                            edgeRect.top(),
                            edgeRect.left(),
                            edgeRect.bottom(),
                            guideRect.left,
                            guideRect.bottom,
                            guideRect.right,
                            guideRect.bottom);
                    delta.bottom = intersection.y - snapRect.bottom;
                    delta.left = intersection.x - snapRect.left;
                    snap = true;
                }
                break;
            case TOP_RIGHT:
                // Uses the same top-right to bottom-left diagonal as BOTTOM_LEFT, but cuts it at
                // the guide's top.
                if (edgeRect.top() > guideRect.top) {
                    // y=top
                    intersection = MathUtils.intersection(edgeRect.right(),
                            edgeRect.top(),
                            edgeRect.left(),
                            edgeRect.bottom(),
                            guideRect.left,
                            guideRect.top,
                            guideRect.right,
                            guideRect.top);
                    delta.top = intersection.y - snapRect.top;
                    delta.right = intersection.x - snapRect.right;
                    snap = true;
                }
                break;
            case BOTTOM_RIGHT:
                // Uses the top-left to bottom-right diagonal, cut at the guide's bottom.
                if (edgeRect.bottom() < guideRect.bottom) {
                    // y=bottom
                    intersection = MathUtils.intersection(edgeRect.left(),
                            edgeRect.top(),
                            edgeRect.right(),
                            edgeRect.bottom(),
                            guideRect.left,
                            guideRect.bottom,
                            guideRect.right,
                            guideRect.bottom);
                    delta.bottom = intersection.y - snapRect.bottom;
                    delta.right = intersection.x - snapRect.right;
                    snap = true;
                }
                break;
            case TOP_CENTER:
            case BOTTOM_CENTER:
            case CENTER_LEFT:
            case CENTER_RIGHT:
                // Side handles clamp each of the four edges on its own, with no diagonal, so
                // several edges can snap in one call. For example, a guide left of 10 with an edge
                // left of 4 sets delta.left to 10 minus snapRect.left.
                if (edgeRect.top() > guideRect.top) {
                    delta.top = guideRect.top - snapRect.top;
                    snap = true;
                }
                if (edgeRect.bottom() < guideRect.bottom) {
                    delta.bottom = guideRect.bottom - snapRect.bottom;
                    snap = true;
                }
                if (edgeRect.left() < guideRect.left) {
                    delta.left = guideRect.left - snapRect.left;
                    snap = true;
                }
                if (edgeRect.right() > guideRect.right) {
                    delta.right = guideRect.right - snapRect.right;
                    snap = true;
                }
                break;
        }

        return snap;
    }

    /**
     * Int constants used like an enum; values() returns a copy so callers cannot change the shared
     * array.
     */
    static final class GuideSnapMode {
        public static final int none = 1;
        public static final int horizontal = 2;
        public static final int vertical = 3;
        public static final int mainDiagonal = 4;
        public static final int antiDiagonal = 5;
        private static final int[] allValues = new int[]{none, horizontal, vertical, mainDiagonal, antiDiagonal};

        public static int[] values() {
            return allValues.clone();
        }
    }

    /**
     * Left and right side handles give horizontal and top and bottom ones give vertical. Each
     * corner gives the diagonal through it: top-left and bottom-right give mainDiagonal, and the
     * other two give antiDiagonal. A null handle gives none.
     */
    @NonNull
    static int getSnapMode(@Nullable ResizableView.HandlePosition handle) {
        if (handle == null) {
            return GuideSnapMode.none;
        }

        switch (handle) {
            case CENTER_LEFT:
            case CENTER_RIGHT:
                return GuideSnapMode.horizontal;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return GuideSnapMode.vertical;
            case TOP_LEFT:
            case BOTTOM_RIGHT:
                return GuideSnapMode.mainDiagonal;
            case TOP_RIGHT:
            case BOTTOM_LEFT:
                return GuideSnapMode.antiDiagonal;
            default:
                return GuideSnapMode.none;
        }
    }
}
