package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Renders and draws a low resolution image of the page.
 */
public final class LowResSubview extends PageView.PageComponent {
    /**
     * Set only after a render succeeds on the main thread. It is cleared whenever a new render
     * starts or the view is recycled.
     */
    @NonNull final AtomicBoolean bitmapReady = new AtomicBoolean(false);
    @Nullable private Disposable renderSubscription;

    /**
     * Ensures LOW_RES_RENDERED is reported once per instance, not once per render.
     */
    boolean notifiedReady = false;
    @NonNull private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    @Nullable Rect targetRect;
    @Nullable Bitmap renderedBitmap;
    /**
     * The last finished image, drawn as a fallback until the next render completes. It is returned
     * to the pool once the new image arrives.
     */
    @Nullable Bitmap previousBitmap;
    /**
     * Computed once per instance from the page size at construction. A later change of page size
     * does not update it.
     */
    private final Rect maxRect;

    public LowResSubview(PageView view, PageLayout.PageState state, @NonNull PdfConfiguration configuration) {
        super(view, state);

        // An explicit configured pixel count takes priority over the device cache size.
        Integer fixedLowResRenderPixelCount = configuration.getFixedLowResRenderPixelCount();
        if (fixedLowResRenderPixelCount == null) {
            fixedLowResRenderPixelCount = DeviceUtils.getBitmapCacheSize(view.getContext().getApplicationContext());
        }

        /**
         * Calculates maxRect with the following properties:
         * <ul>
         *     <li>maxRect and the page size have the same aspect ratio</li>
         *     <li>maxRect encloses about fixedLowResRenderPixelCount pixels</li>
         * </ul>
         */
        Rect currentPageRect = new Rect();
        state.pageSize.toRect().round(currentPageRect);
        currentPageRect.sort();
        int pageArea = currentPageRect.width() * currentPageRect.height();
        // A zero-area page gives an empty maxRect, which avoids dividing by zero below.
        if (pageArea == 0) {
            maxRect = new Rect();
        } else {
            // Both sides are scaled by the square root of count over page area. For example, a 600 by
            // 800 page with a count of 480000 gives pageArea = 480000, width 600 and height 800.
            double scale = Math.sqrt((double)fixedLowResRenderPixelCount / pageArea);
            long width = (long)(currentPageRect.width() * scale);
            int height = (int)(currentPageRect.height() * scale);
            maxRect = new Rect(0, 0, (int)width, height);
        }
    }

    public boolean drawLowRes(Canvas canvas) {
        // The page size's rect is a PDF rect (top above bottom); the bitmap is drawn into it sorted.
        RectF pageRect = pageState.pageSize.toRect();
        pageRect.sort();
        // A ready bitmap of height zero is not drawn, and the method falls back to the previous
        // bitmap.
        if (bitmapReady.get() && renderedBitmap != null && renderedBitmap.getHeight() > 0) {
            float scaleFactor = view.getParentView().getState().zoomScale;
            canvas.save();
            canvas.scale(scaleFactor, scaleFactor);
            // targetRect is the source area in the bitmap, stretched onto the page-sized rectangle
            // and scaled by the current zoom.
            canvas.drawBitmap(renderedBitmap, targetRect, pageRect, paint);
            canvas.restore();
            return true;
        } else if (previousBitmap != null) {
            float scaleFactor = view.getParentView().getState().zoomScale;
            canvas.save();
            canvas.scale(scaleFactor, scaleFactor);
            canvas.drawBitmap(previousBitmap, targetRect, pageRect, paint);
            canvas.restore();
            return true;
        }
        return false;
    }

    /**
     * Only renderedBitmap goes back to the pool here. previousBitmap is only dropped.
     */
    @Override public void recycle() {
        if (renderSubscription != null) {
            renderSubscription.dispose();
            renderSubscription = null;
        }
        bitmapReady.set(false);
        Analytics.getBitmapPool().recycleBitmap(renderedBitmap);
        renderedBitmap = null;
        previousBitmap = null;
    }

    public void renderPage() {
        // A render that is still running is cancelled, so only the latest request can deliver a
        // bitmap.
        if (renderSubscription != null) {
            renderSubscription.dispose();
            renderSubscription = null;
        }

        final Rect bounds = new Rect();
        pageState.pageSize.toRect().round(bounds);
        bounds.sort();

        /**
         * Scale the page bounds to fit into the maxRect.
         */
        Rect scaledRectLocal = maxRect;
        // The page is kept at its own size only if it is strictly smaller than maxRect on both
        // sides.
        if (bounds.width() < scaledRectLocal.width() && bounds.height() < scaledRectLocal.height()) {
            // Bounds already fits into scaledRectLocal
            targetRect = new Rect(bounds);
        } else {
            // Scale to fit
            float scaledRectRatio = (float)bounds.width() / bounds.height();
            float maxSizeRatio = (float)scaledRectLocal.width() / scaledRectLocal.height();
            float scaleFactor;
            // The side that limits the fit decides the scale. For example, a 1000 by 500 page into
            // 400 by 400 gives a factor of 0.4 and a 400 by 200 target.
            if (scaledRectRatio >= maxSizeRatio) {
                scaleFactor = (float)scaledRectLocal.width() / bounds.width();
            } else {
                scaleFactor = (float)scaledRectLocal.height() / bounds.height();
            }
            int width = (int)(bounds.width() * scaleFactor);
            int height = (int)(bounds.height() * scaleFactor);
            // Centering inside maxRect, which the offset below then resets to the origin.
            int left = (int)(scaledRectLocal.left + (scaledRectLocal.width() - width) / 2f);
            int top = (int)(scaledRectLocal.top + (scaledRectLocal.height() - height) / 2f);
            targetRect = new Rect(left, top, left + width, top + height);
        }


        // Target rect is used to draw on the dest bitmap. The bounds have to be at the origin
        // (0, 0).
        targetRect.offsetTo(0, 0);

        // Keep the old bitmap around so we have something to draw until the new one is rendered.
        if (renderedBitmap != null) {
            previousBitmap = renderedBitmap;
        }
        // Cleared before the new render, so drawing uses previousBitmap until it succeeds.
        bitmapReady.set(false);
        renderSubscription = Single.fromCallable(new Callable<FullPageRenderRequest>() {
            @Override
            public FullPageRenderRequest call() throws Exception {
                // The bitmap is taken from the pool inside the callable, so it is allocated when
                // the chain is subscribed.
                Bitmap bitmap = Analytics.getBitmapPool().getBitmap(targetRect.width(), targetRect.height());
                FullPageRenderRequest.FullPageRenderRequestBuilder builder = new FullPageRenderRequest.FullPageRenderRequestBuilder(pageState.document.getInternal(), pageIndex)
                        .withPriority(view.getGlobalVisibleRect(bounds) ? 15 : 5)
                        .withBitmap(bitmap)
                        .withBackgroundColor(backgroundColor)
                        .withHighlightColor(selectionColor);
                // This request takes the form highlight colour as a field and, in place of a render
                // configuration, the annotation types to draw: every type the page does not hide.
                builder.formFieldHighlightColor = tintColor;
                ArrayList<AnnotationType> renderedTypes = new ArrayList<>(EnumSet.allOf(AnnotationType.class));
                renderedTypes.removeAll(pageState.hiddenTypes);
                return builder
                        .withRenderAnnotations(true)
                        .withRenderFormFields(true)
                        .withAnnotationTypes(renderedTypes)
                        .build();
            }
        }).flatMap(new Function<FullPageRenderRequest, SingleSource<Bitmap>>() {
            @Override public SingleSource<Bitmap> apply(FullPageRenderRequest fullPageRenderRequest) throws Exception {
                return PageRenderer.renderFullPage(fullPageRenderRequest);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        renderedBitmap = bitmap;
                        bitmapReady.set(true);
                        // The old image is returned to the pool only after the new one is stored,
                        // so there is always something to draw.
                        Analytics.getBitmapPool().recycleBitmap(previousBitmap);
                        previousBitmap = null;
                        // Later successful renders update the bitmap without signalling the state
                        // change again.
                        if (!notifiedReady) {
                            notifiedReady = true;
                            view.notifyListeners(pageIndex);
                            ViewCompat.postInvalidateOnAnimation(view);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed render is only logged. bitmapReady stays false and
                        // previousBitmap is still drawn.
                        PdfLog.error(1, "PSPDFKit.LowResSubview", "Failed to render low-res page image: "+throwable.getMessage());
                    }
                });
    }
}
