package com.pspdfkit.framework

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.utils.Size

/**
 * Selection state kept next to its ResizableView: the items, the rotation and anchor overrides,
 * the border width and the scaled bounds used for the handles.
 */
internal class AnnotationSelectionInfo(@JvmField val annotationSelectionLayout: ResizableView) {

    /**
     * Render callback that resets the rotation of [annotationItem]'s view to 0° and detaches itself
     * from [annotationView] once rendering has finished.
     *
     * @param annotationView The [AnnotationView] that this callback is registered on.
     * @param annotationItem The annotation item whose view rotation is reset.
     */
    class ResetRenderCallback(val annotationView: AnnotationView<*>,
                              private val annotationItem: AnnotationContainer<*>): AnnotationView.RenderCallback {

        override fun onRenderFinished() {
            // Reset the rotation of the item's view.
            (annotationItem as AnnotationView<*>).rotation = 0f

            // Don't recompute the annotation's bounding box on future renders.
            annotationView.refreshBoundingBoxAfterRendering = false

            // Remove this callback.
            annotationView.onRenderedListener = null
        }
    }

    /**
     * Annotation items of the current selection.
     */
    @JvmField
    var annotationItems: List<AnnotationContainer<Annotation>> = emptyList()

    /**
     * The rotation angle of the selected annotation in radians.
     * While this is [Double.NaN], the rotation of the annotation itself is used.
     */
    @JvmField
    var rotationRadians: Double = Double.NaN

    /**
     * The coordinates of the rotation anchor.
     */
    @JvmField
    var anchorX: Double = Double.NaN
    /**
     * Like rotationRadians, the anchor coordinates start as NaN until a value is assigned.
     */
    @JvmField
    var anchorY: Double = Double.NaN

    /**
     * The width of the annotation selection border.
     */
    @JvmField
    var borderWidth = 0

    /**
     * Reused by computeScaledBounds so that computing bounds does not allocate a new Rect each
     * time.
     */
    private val tempRect = Rect()

    /**
     * The bounds of the annotation being drawn with control points.
     */
    @JvmField
    var boundingRect: RectF = RectF(0f, 0f, 0f, 0f)

    // Checks whether selection info contains single annotation that can be edited
    fun isSingleEditableAnnotation(): Boolean {
        // A selection with zero items or several items is never editable.
        if (annotationItems.size != 1) {
            return false
        }
        val annotation = annotationItems[0].annotation
        // A stamp counts as editable only when its subject has at least one non-blank character;
        // every free text annotation counts.
        return (annotation is StampAnnotation && !annotation.getSubject().isNullOrBlank()) || annotation is FreeTextAnnotation
    }

    fun getPadding(): Int {
        // Only a single editable annotation gets padding, six border widths, truncated to an Int;
        // a border width of 2 gives 12.
        return if (isSingleEditableAnnotation()) {
            (borderWidth * 6f).toInt()
        } else {
            0
        }
    }

    /**
     * Computes scaled annotation bounds that match perceived annotation view size on screen.
     *
     * @param item : The annotation item from which to compute the bounds.
     * @return An annotation bounding box to be displayed in the widget coordinate space.
     */
    fun computeScaledBounds(item: AnnotationContainer<*>): RectF {
        val annotation = item.annotation
        val originalRect = getOrientedBounds(annotation)
        // Sorting makes width and height non-negative even when the stored rect is inverted.
        originalRect.sort()
        // Map the item's page rect into the selection layout's coordinates.
        val widgetRect = annotationSelectionLayout.computeRect(annotation.boundingBox, tempRect)
        widgetRect.sort()

        // Rotate the annotation size by the annotation's rotation to compare it with the widget rect.
        val rotatedSize = MathUtils.getRotatedSize(
                Size(originalRect.width(), originalRect.height()),
                annotation.internal.rotation.toFloat()
        )

        // Compute the scale between the widgetRect and the rotated annotation size
        val widthScale = widgetRect.width() / rotatedSize.width
        // Dividing by the rotated size allows for the on-screen box being larger than the
        // annotation after rotation.
        val heightScale = widgetRect.height() / rotatedSize.height

        // update the original bounding
        val offsetRate = Math.min(widthScale, heightScale)
        // The smaller scale keeps the aspect ratio and makes both sides fit the widget rect; for
        // scales 2 and 1.5, a 10×20 rect becomes 15×30. This overwrites originalRect, which may be
        // the annotation's own contentSize instance.
        val boundingRect = originalRect.apply { set(0f, 0f, originalRect.width() * offsetRate, originalRect.height() * offsetRate) }

        return boundingRect
    }

    /**
     * @return Current annotation rotation angle in radians. This is either calculated from [annotation] or
     * if [rotationRadians] already holds the angle of that annotation then it will return it's last value instead.
     */
    fun getRotationRadians(annotation: Annotation) =
            if (rotationRadians.isNaN()) Math.toRadians(annotation.internal.rotation.toDouble()) else rotationRadians

    /**
     * @return Four point-coordinates that correspond to the annotation control points for finding new location after resizing or rotation
     */
    fun computeHandlePoints(item: AnnotationContainer<*>): List<PointF> {
        // The handles surround the selection view's centre and sit one border width outside the
        // half-extents of boundingRect.
        val annotation = item.annotation

        // Save halved `resizableView` dimensions to determine anchor.
        val anchorX = annotationSelectionLayout.width / 2
        val anchorY = annotationSelectionLayout.height / 2

        // Original rotation radians from annotation.
        val angle = getRotationRadians(annotation)

        // Bounding rectangle is required to calculate point shifts
        // relative to a center.
        val rect = boundingRect
        val hrx = rect.width() / 2.0 + borderWidth.toDouble()
        val hry = rect.height() / 2.0 + borderWidth.toDouble()
        // This is the angle of the corner diagonal; for a square it is π/4.
        val radEdgeAngle1 = Math.atan2(hry, hrx)

        // Calculate hypotenuse which is same for all points.
        val hyp = Math.sqrt(hrx * hrx + hry * hry)

        // Calculate each point shift based on angle.
        val top1X = (hyp * Math.cos(angle - Math.PI + radEdgeAngle1)).toFloat()
        // The first point is the corner at angle − π + edge angle; the opposite corner is its
        // reflection through the anchor.
        val top1Y = (hyp * Math.sin(angle - Math.PI + radEdgeAngle1)).toFloat()
        // The second point is the corner at angle − edge angle; subtracting it from the anchor
        // gives the fourth corner.
        val top2X = (hyp * Math.cos(angle - radEdgeAngle1)).toFloat()
        val top2Y = (hyp * Math.sin(angle - radEdgeAngle1)).toFloat()

        // Points come as two corners followed by their mirrored opposites.
        return listOf(
                PointF(anchorX + top1X, anchorY + top1Y),
                PointF(anchorX + top2X, anchorY + top2Y),

                PointF(anchorX - top1X, anchorY - top1Y),
                PointF(anchorX - top2X, anchorY - top2Y))
    }

    /**
     * Update [boundingRect] with scaled bounds of [annotationItems].
     */
    fun updateBoundingRect() {
        // With zero items or several items, boundingRect keeps its previous value.
        if (annotationItems.size == 1) {
            boundingRect = computeScaledBounds(annotationItems[0])
        }
    }

    companion object {
        /**
         * @return Oriented bounds of the given annotation.
         */
        @JvmStatic
        fun getOrientedBounds(annotation: Annotation): RectF {
            // contentSize, when present, takes precedence over the bounding box and is returned as
            // is.
            annotation.internal.contentSize?.let {
                return it
            }

            // Fall back to the annotation's bounding box.
            val rect = annotation.boundingBox
            rect.sort()

            // Swap width and height for annotations rotated by 90 or 270 degrees.
            val orientationRotated = annotation.internal.rotation == 90 || annotation.internal.rotation == 270
            val width = if (orientationRotated) rect.height() else rect.width()
            val height = if (orientationRotated) rect.width() else rect.height()
            return RectF(0f, 0f, width, height)
        }
    }
}
