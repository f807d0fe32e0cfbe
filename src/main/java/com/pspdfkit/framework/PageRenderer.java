/*
 * Turns render requests into lazy RxJava Singles that draw a page, or a region of one, into a
 * bitmap and emit that bitmap. Each method records a start time when called, and full-page and
 * region renders also take a request id at that point. On subscription the code locks the target
 * bitmap and builds a NativePageRenderingConfig with FILE forced into the annotation types. It
 * then runs the native render, paints the request drawables on top and emits the bitmap. Full-page
 * and region renders hook disposal to cancelRendering with the same id, and every Single
 * subscribes on the scheduler the document picks for the request priority.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeFormRenderingConfig;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.ui.drawable.PdfDrawable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.EnumSet;

/*
 * Renders document pages into bitmaps. Each render is returned as a Single; disposing it cancels the native rendering.
 */
public class PageRenderer {

	/**
	 * Annotation types that are always added to the annotation types of a render request.
	 */
	public static final EnumSet<AnnotationType> requiredAnnotationTypes = EnumSet.of(AnnotationType.FILE);

	/** Counter for request ids, used to match a render with its cancellation. **/
	private static int requestCounter = 0;

	/**
	 * Synchronized on the class so that concurrent callers never get the same id from the shared
	 * counter; after Integer.MAX_VALUE the post-increment wraps to Integer.MIN_VALUE.
	 */
	private synchronized static int nextRequestId() {
		return requestCounter++;
	}

	/** Renders a full page. See {@link FullPageRenderRequest} for more info about the options. */
	public static Single<Bitmap> renderFullPage(@NonNull final FullPageRenderRequest request) {
        // Taken when the Single is built rather than when it runs, so queueWaitingTime below
        // measures how long the work waited for its scheduler.
        final long startTime = System.currentTimeMillis();

        final RenderingEngine renderingEngine = Analytics.getRenderingEngine();
        // Fixed per call, so every subscription to the returned Single shares this id for both
        // rendering and cancellation.
        final int requestId = nextRequestId();
		// Nothing below runs until subscription; subscribeOn at the end moves the work onto the
		// document's scheduler for request.priority.
		return Single.create(new SingleOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(@NonNull SingleEmitter<Bitmap> emitter) throws Exception {
				long queueWaitingTime = System.currentTimeMillis() - startTime;
				final RenderTarget renderTarget = new RenderTarget(request.bitmap, request.offsetX, request.offsetY);

				// Hold the bitmap's lock while rendering into it.
				synchronized (renderTarget.getBitmap()) {
					// Because the lock is the bitmap itself, requests whose RenderTarget yields
					// the same bitmap render strictly one after the other.
					final Bitmap bitmap = renderTarget.getBitmap();

					// A Single disposed while still queued skips the native work entirely; each
					// early exit releases the RenderTarget first.
					if (emitter.isDisposed()) {
						renderTarget.release();
						return;
					}

                    //noinspection ConstantConditions
                    ArrayList<NativeAnnotationType> annotationTypes = NativeConverters.annotationTypesToNativeAnnotationTypes(request.annotationTypes);
					// Only checked when Java assertions are enabled; otherwise a null list fails
					// at the contains call below.
					assert annotationTypes != null;

					// Make sure all required annotation types are included.
					for (AnnotationType type : requiredAnnotationTypes) {
						NativeAnnotationType nativeAnnotationType = NativeConverters.annotationTypeToNativeAnnotationType(type);
						// The contains check avoids a duplicate entry: a request asking only for
						// INK gains FILE's native type, while one that already lists FILE is left
						// as it is.
						if (!annotationTypes.contains(nativeAnnotationType)) {
							annotationTypes.add(nativeAnnotationType);
						}
					}

					// The transparency flag here and setHasAlpha below both test the background
					// alpha: the builder default Color.WHITE has alpha 0xff and gives false, while
					// 0x80FFFFFF gives true. Page rotation is narrowed to a byte.
					NativePageRenderingConfig config = new NativePageRenderingConfig(
						request.backgroundColor,
						new NativeFormRenderingConfig(
							request.highlightColor,
							request.signatureHighlightColor,
							request.formFieldHighlightColor
						),
						true,
						request.annotationIds,
						annotationTypes,
						true,
						request.renderFormFields,
						request.renderAnnotations,
						false,
						true,
						(byte) request.document.getPageRotation(request.pageIndex),
						true,
						Color.alpha(request.backgroundColor) < 0xff,
						false
					);

					long renderStartTime = System.currentTimeMillis();
					if (request.useRenderingEngine) {
						DocumentReference nativeDocument = request.document;
						// A false result from either native call is reported as
						// RenderCancelledException; tryOnError drops the error if the Single was
						// already disposed instead of routing it to RxJavaPlugins.
						if (!nativeDocument.renderPageWithEngine(request.pageIndex, bitmap, renderingEngine, config, requestId)) {
							renderTarget.release();
							emitter.tryOnError(new RenderCancelledException(request));
							return;
						}
					} else {
						DocumentReference nativeDocument = request.document;
						if (!nativeDocument.renderPage(request.pageIndex, bitmap, config, requestId)) {
							renderTarget.release();
							emitter.tryOnError(new RenderCancelledException(request));
							return;
						}
					}
					bitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 0xff);


					int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

					// Maps page units to bitmap pixels, e.g. a 1224-pixel-wide bitmap over a
					// 612-wide page gives 2; each drawable is then bounded to the whole bitmap.
					float scale = width / request.document.getPageSize(request.pageIndex).width;

					// Drawables are painted after the native render, so they sit on top of the
					// page content.
					Canvas canvas = new Canvas(bitmap);
                    for (PdfDrawable drawable : request.drawables) {
                        ScaledDrawable scaledDrawable = new ScaledDrawable(drawable, scale);
                        scaledDrawable.setBounds(0, 0, width, height);
                        scaledDrawable.draw(canvas);
                    }

                    // A dispose that arrives during rendering or drawing suppresses onSuccess.
                    if (emitter.isDisposed()) {
                        renderTarget.release();
                        return;
                    }

                    StringBuilder details = new StringBuilder();
                    details.append("renderFullPage() report: [")
                            .append("queue_waiting_time = ").append(queueWaitingTime).append("ms, ")
                            .append("total_rendering_time = ").append(System.currentTimeMillis() - renderStartTime).append("ms, ")
                            .append("priority = ").append(request)
                            .append("]");

				}

				// Emitted after the bitmap lock is released, so subscribers don't run while other
				// renders wait on that bitmap.
				emitter.onSuccess(renderTarget.getBitmap());
			}
		}).doOnDispose(new Action() {
			@Override
			public void run() {
				// Cancellation runs on the computation scheduler so the thread calling dispose
				// doesn't wait on native code; the id limits it to this render.
				Completable.fromAction(new Action() {
					public void run() {
						DocumentReference nativeDocument = request.document;
						nativeDocument.cancelRendering(request.pageIndex, requestId);
					}
				}).subscribeOn(Schedulers.computation()).subscribe();
			}
		}).subscribeOn(request.document.getRenderingScheduler(request.priority));
	}

	/** Renders a region of a page. See {@link PageRegionRenderRequest} for more info about the options. */
	public static Single<Bitmap> renderPageRegion(@NonNull final PageRegionRenderRequest request) {
        final long startTime = System.currentTimeMillis();

        // Region renders share the counter with full-page renders, so ids stay distinct across
        // both.
        final int requestId = nextRequestId();
		// Same flow as renderFullPage, but the page is rendered only inside the requested region.
		return Single.create(new SingleOnSubscribe<Bitmap>() {
			public void subscribe(@NonNull final SingleEmitter<Bitmap> emitter) throws Exception {
                long queueWaitingTime = System.currentTimeMillis() - startTime;
				final RenderTarget renderTarget = new RenderTarget(request.bitmap, request.offsetX, request.offsetY);

				// Hold the bitmap's lock while rendering into it.
				synchronized (renderTarget.getBitmap()) {
					final Bitmap bitmap = renderTarget.getBitmap();

					if (emitter.isDisposed()) {
						renderTarget.release();
						return;
					}

                    //noinspection ConstantConditions
                    ArrayList<NativeAnnotationType> annotationTypes = NativeConverters.annotationTypesToNativeAnnotationTypes(request.annotationTypes);
					assert annotationTypes != null;

					// Make sure all required annotation types are included.
					for (AnnotationType type : requiredAnnotationTypes) {
						NativeAnnotationType nativeAnnotationType = NativeConverters.annotationTypeToNativeAnnotationType(type);
						if (!annotationTypes.contains(nativeAnnotationType)) {
							annotationTypes.add(nativeAnnotationType);
						}
					}

					NativePageRenderingConfig config = new NativePageRenderingConfig(
						request.backgroundColor,
						new NativeFormRenderingConfig(
							request.highlightColor,
							request.signatureHighlightColor,
							request.formFieldHighlightColor
						),
						true,
						request.annotationIds,
						annotationTypes,
						true,
						request.renderFormFields,
						request.renderAnnotations,
						false,
						true,
						(byte) request.document.getPageRotation(request.pageIndex),
						true,
						Color.alpha(request.backgroundColor) < 0xff,
						false
					);

					long renderStartTime = System.currentTimeMillis();
					// There is no engine choice here: the region rectangle goes straight to the
					// native call, and a false result is handled as a cancellation.
					if (!request.document.renderPageRegion(request.pageIndex,
							bitmap,
							request.regionX,
							request.regionY,
							request.regionWidth,
							request.regionHeight,
							config,
							requestId)) {
						renderTarget.release();
						emitter.tryOnError(new RenderCancelledException(request));
						return;
					}

					bitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 0xff);

					// Shifting the bounds by the region origin places drawables in page
					// coordinates, so only the part that falls inside the region shows on the
					// bitmap.
					int regionX1 = -request.regionX;
					// Both offsets are negated. E.g. regionX 100, regionY 50, size
					// 400x300 gives bounds (-100, -50, 300, 250).
					int regionY1 = -request.regionY;
					int regionX2 = regionX1 + request.regionWidth;
					int regionY2 = regionY1 + request.regionHeight;

					// Uses regionWidth rather than the bitmap width, e.g. regionWidth 2448 over a
					// 612-wide page gives 4, matching the shifted bounds.
					float scale = request.regionWidth / request.document.getPageSize(request.pageIndex).width;

					Canvas canvas = new Canvas(bitmap);
                    for (PdfDrawable drawable : request.drawables) {
                        ScaledDrawable scaledDrawable = new ScaledDrawable(drawable, scale);
                        scaledDrawable.setBounds(regionX1, regionY1, regionX2, regionY2);
                        scaledDrawable.draw(canvas);
                    }
                    if (emitter.isDisposed()) {
                        renderTarget.release();
                        return;
                    }

                    StringBuilder details = new StringBuilder();
                    details.append("renderPageRegion() report: [")
                            .append("queue_waiting_time = ").append(queueWaitingTime).append("ms, ")
                            .append("total_rendering_time = ").append(System.currentTimeMillis() - renderStartTime).append("ms, ")
                            .append("priority = ").append(request);
				}

				emitter.onSuccess(renderTarget.getBitmap());
			}
		}).doOnDispose(new Action() {
			@Override
			public void run() {
				Completable.fromAction(new Action() {
					public void run() {
						request.document.cancelRendering(request.pageIndex, requestId);
					}
				}).subscribeOn(Schedulers.computation()).subscribe();
			}
		}).subscribeOn(request.document.getRenderingScheduler(request.priority));
	}

	/** Renders a page of a document editor. See {@link DocumentEditorRenderRequest} for more info about the options. */
	public static Single<Bitmap> renderDocumentEditorPage(@NonNull final DocumentEditorRenderRequest request) {
        final long startTime = System.currentTimeMillis();
        // No request id and no doOnDispose here: disposing this Single doesn't cancel the editor
        // render, and the isDisposed checks only stop the emission.
        return Single.create(new SingleOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(@NonNull SingleEmitter<Bitmap> emitter) throws Exception {
                long queueWaitingTime = System.currentTimeMillis() - startTime;
				final RenderTarget renderTarget = new RenderTarget(request.bitmap, request.offsetX, request.offsetY);

				// Hold the bitmap's lock while rendering into it.
				synchronized (renderTarget.getBitmap()) {
					final Bitmap bitmap = renderTarget.getBitmap();

					if (emitter.isDisposed()) {
						renderTarget.release();
						return;
					}

                    //noinspection ConstantConditions
                    ArrayList<NativeAnnotationType> annotationTypes = NativeConverters.annotationTypesToNativeAnnotationTypes(request.annotationTypes);
					assert annotationTypes != null;

					// Make sure all required annotation types are included.
					for (AnnotationType type : requiredAnnotationTypes) {
						NativeAnnotationType nativeAnnotationType = NativeConverters.annotationTypeToNativeAnnotationType(type);
						if (!annotationTypes.contains(nativeAnnotationType)) {
							annotationTypes.add(nativeAnnotationType);
						}
					}

					// Page rotation is still read from request.document, not from the editor.
					NativePageRenderingConfig config = new NativePageRenderingConfig(
						request.backgroundColor,
						new NativeFormRenderingConfig(
							request.highlightColor,
							request.signatureHighlightColor,
							request.formFieldHighlightColor
						),
						true,
						request.annotationIds,
						annotationTypes,
						true,
						request.renderFormFields,
						request.renderAnnotations,
						false,
						true,
						(byte) request.document.getPageRotation(request.pageIndex),
						true,
						Color.alpha(request.backgroundColor) < 0xff,
						false
					);

					long renderStartTime = System.currentTimeMillis();
					// Any result of render is ignored, so this path never reports
					// RenderCancelledException, and request.drawables are not painted.
					request.documentEditor.render(request.pageIndex, bitmap, config);

					bitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 0xff);
                    if (emitter.isDisposed()) {
                        renderTarget.release();
                        return;
                    }

                    StringBuilder details = new StringBuilder();
                    details.append("renderDocumentEditorPage() report: [")
                            .append("queue_waiting_time = ").append(queueWaitingTime).append("ms, ")
                            .append("total_rendering_time = ").append(System.currentTimeMillis() - renderStartTime).append("ms, ")
                            .append("priority = ").append(request);
				}

				emitter.onSuccess(renderTarget.getBitmap());
			}
		}).subscribeOn(request.document.getRenderingScheduler(request.priority));
	}
}
