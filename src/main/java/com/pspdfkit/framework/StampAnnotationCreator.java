/*
 * Turns loaded image data into a StampAnnotation centred on a given point of a page, as an RxJava
 * Function so it can run inside a mapping step. The size starts at the settings' maximum and is
 * fitted to the image's aspect ratio if requested. It is then limited by the minimum and the page
 * size, and the rectangle is kept inside the page.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

import io.reactivex.functions.Function;

public final class StampAnnotationCreator implements Function<ImageData, Object> {
    final StampPlacementSettings settings;
    final PdfDocument document;
    final int pageIndex;
    final PointF point;

    public StampAnnotationCreator(StampPlacementSettings settings, PdfDocument document,
                                  int pageIndex, PointF point) {
        this.settings = settings;
        this.document = document;
        this.pageIndex = pageIndex;
        this.point = point;
    }

    @Override
    public final Object apply(@NonNull ImageData imageData) throws Exception {
        // Let's make the stamp fit on the page.
        Size pageSize = document.getPageSize(pageIndex);
        float width = settings.maxWidth;
        float height = settings.maxHeight;
        // Fitting runs only when the ratios differ; for example, a 250x250 maximum and a 500x250
        // image give ratios 1 and 2, so it proceeds.
        if (settings.preserveAspectRatio) {
            int imageWidth = imageData.width;
            int imageHeight = imageData.height;
            float aspectRatio = width / height;
            float stampAspectRatio = (float)imageWidth / (float)imageHeight;
            if (!MathUtils.approxEquals(aspectRatio, stampAspectRatio)) {
                RectF rect = new RectF(0.f, 0.f, width, height);
                RectF stampRect = new RectF(0.f, 0.f, imageWidth, imageHeight);

                RectF targetRect;
                // An image smaller than the box in both dimensions keeps its own size and is not
                // enlarged, so 100x50 stays 100x50.
                if (stampRect.width() < rect.width() && stampRect.height() < rect.height()) {
                    targetRect = new RectF(stampRect);
                } else {
                    float scale;
                    // Images wider than the box scale to the box width, others to its height;
                    // 500x250 in 250x250 gives scale 0.5 and 250x125.
                    if (stampRect.width() / stampRect.height() >= rect.width() / rect.height()) {
                        scale = rect.width() / stampRect.width();
                    } else {
                        scale = rect.height() / stampRect.height();
                    }
                    float scaledWidth = stampRect.width() * scale;
                    float scaledHeight = stampRect.height() * scale;
                    // These centring offsets affect only the position inside the box; just the
                    // width and height are used below.
                    float left = rect.left + (rect.width() - scaledWidth) / 2f;
                    float top = rect.top + (rect.height() - scaledHeight) / 2f;
                    targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
                }
                width = targetRect.width();
                height = targetRect.height();
            }
        }
        width = MathUtils.clampFloat(width, settings.minWidth, pageSize.width);
        height = MathUtils.clampFloat(height, settings.minHeight, pageSize.height);
        RectF stampBounds = ColorFilterUtils.createRectFromCenter(point.x, point.y, width, height);
        // Page rectangle in y-up form, with top at page height and bottom at zero, matching the
        // YUp clamp used next.
        RectF pageBounds = new RectF(0.0F, pageSize.height, pageSize.width, 0.0F);
        ColorFilterUtils.clampRectInsideYUp(stampBounds, pageBounds);
        return new StampAnnotation(pageIndex, stampBounds, imageData.data);
    }
}
