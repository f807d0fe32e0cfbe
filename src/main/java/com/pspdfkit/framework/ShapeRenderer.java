/*
 * Renders lists of shapes into an offscreen bitmap on a background scheduler. renderAsync first
 * cancels any pending request. It then copies the rect, shapes and matrix and schedules a
 * RenderCallable after a delay. RenderSuccessConsumer publishes the result on the main thread, and
 * CancelRenderAction marks shapes DIRTY if the request is disposed first. The bitmap, canvas,
 * paints and matrix are shared fields written by the render step.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleJust;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ShapeRenderer implements EditableContent {
    @NonNull
    final SchedulerProvider executor;
    @NonNull
    final Matrix matrix = new Matrix();
    @Nullable
    final Paint shadowPaint;
    @NonNull
    final Paint paint;
    /**
     * True only between a successful render and the next renderAsync or cancelPending.
     */
    boolean renderReady = false;
    @Nullable
    public Bitmap bitmap = null;
    @NonNull
    public Rect bitmapRect = new Rect();
    /**
     * Subscription of the latest request; cleared on success or cancel.
     */
    @Nullable
    Disposable disposable;
    @NonNull
    final Canvas canvas = new Canvas();

    public ShapeRenderer(@NonNull Paint paint, @Nullable Paint shadowPaint) {
        // The paints are copied, so later changes by the caller do not affect rendering.
        this.paint = new Paint(paint);
        if (shadowPaint != null) {
            this.shadowPaint = new Paint(shadowPaint);
        } else {
            this.shadowPaint = null;
        }
        Analytics.checkInitialized();
        this.executor = ThreadUtils.createSchedulerProvider("pspdfkit-shape-render");
    }

    @MainThread
    @NonNull
    public final Completable renderAsync(@NonNull Rect rect, @NonNull List<? extends BaseShape> list, @NonNull Matrix matrix, float scale, long delayMillis) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public final void subscribe(CompletableEmitter completableEmitter) throws Exception {
                Single render;
                ShapeRenderer.this.cancelPending();
                if (list.size() == 0 || rect.isEmpty()) {
                    // Nothing to render: only remember the area, the returned completable never completes.
                    ShapeRenderer.this.bitmapRect = new Rect(rect);
                    render = Single.never();
                } else {
                    ShapeRenderer.this.renderReady = false;
                    Rect renderRect = new Rect(rect);
                    // The copies keep this render independent of later changes to the caller's
                    // rect and list.
                    List shapesCopy = new ArrayList(list);
                    ShapeRenderer.this.matrix.set(matrix);
                    // The render starts after delayMillis milliseconds; a new request in that
                    // time disposes it and marks its unsynced shapes dirty.
                    render = SingleJust.fromCallable(new RenderCallable(ShapeRenderer.this, renderRect, shapesCopy, scale)).subscribeOn(ShapeRenderer.this.executor.getScheduler(5)).delaySubscription(delayMillis, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new RenderSuccessConsumer(ShapeRenderer.this, shapesCopy, renderRect)).doOnDispose(new CancelRenderAction(ShapeRenderer.this, shapesCopy));
                }
                // The disposable is kept so the next renderAsync, cancelPending or recycle can
                // cancel this request.
                ShapeRenderer.this.disposable = (Disposable) render.subscribeWith(new SingleObserverAdapter() {
                    @Override
                    public final void onSuccess(Object o) {
                        ShapeRenderer.this.disposable = null;
                        completableEmitter.onComplete();
                    }
                });
            }
        });
    }

    @Override
    public final void recycle() {
        // Pending work is cancelled before the bitmap is recycled.
        cancelPending();
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public final boolean isBitmapReady() {
        // Also false when the bitmap has been recycled elsewhere.
        return this.renderReady && this.bitmap != null && !this.bitmap.isRecycled();
    }

    public final void cancelPending() {
        this.renderReady = false;
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // The render scheduler is shut down when the renderer is finalized.
        this.executor.shutdown();
        super.finalize();
    }
}
