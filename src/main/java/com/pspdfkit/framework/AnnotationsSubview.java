/*
 * Loads the page's annotations in the background and keeps link annotations as presenters that are
 * drawn and hit-tested on this page. The annotation provider's list flows through a filter
 * (excluded types, non-links, and video links while video playback is off) and a mapping step. The
 * resulting presenters replace annotationViews on the main thread. The list is shared with drawing
 * and touch code, which all lock on it. The unfiltered list stays in annotations for fallback
 * hit-testing. The touch handler keeps one pressed presenter from onDown to onUp or onCancel, and
 * reports taps and long presses to the listeners with points in PDF coordinates.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.media.MediaUri;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * This page subview is responsible for drawing the annotations of a page and handling touches on them.
 * Clicks and long presses are dispatched to the given listeners.
 */
public final class AnnotationsSubview extends PageView.PageComponent implements AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Presenters for the filtered link annotations. Every read and write locks on this list, and a
     * finished load replaces its whole contents.
     */
    @NonNull @VisibleForTesting final List<AnnotationPresenter> annotationViews;

    @NonNull private final EventBus eventBus;
    @NonNull private final ClickListener clickListener;
    @NonNull private final LongClickListener longClickListener;
    @NonNull private final PdfConfiguration configuration;

    /**
     * Reads both annotationViews and annotations, so its results depend on the latest finished
     * load.
     */
    @NonNull public final GestureHandler touchHandler;
    /**
     * Holds the subscription of the most recent load; recycle disposes it.
     */
    private Disposable linkSubscription;
    private Disposable secondarySubscription;

    /**
     * The full unfiltered list for the page. It is set as soon as the provider emits, before any
     * filtering, and reset to null at the start of each load. While it is null, findAnnotationAt
     * and canHandleEvent find nothing.
     */
    @Nullable private List<Annotation> annotations;

    public AnnotationsSubview(@NonNull final PageView view,
                              @NonNull PdfConfiguration configuration,
                              @NonNull final PageLayout.PageState state,
                              @NonNull EventBus eventBus,
                              @NonNull ClickListener clickListener,
                              @NonNull LongClickListener longClickListener) {
        super(view, state);

        this.eventBus = eventBus;

        touchHandler = new AnnotationTouchHandler();

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        annotationViews = new ArrayList<>();

        this.configuration = configuration;

        // Runs last so that configuration and annotationViews are assigned before the pipeline or
        // its result callback can use them.
        loadLinkAnnotations();
    }

    @Override public void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    /**
     * Any update to an annotation on this page reloads the whole page list. The created and
     * removed callbacks do nothing here, so they trigger no reload.
     */
    @Override public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // If it's not on the same page, ignore it.
        if (pageIndex != annotation.getPageIndex()) {
            return;
        }

        loadLinkAnnotations();
    }

    @Override public void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    /**
     * Draws every presenter while holding the list lock. It returns true only when the list is
     * non-empty, so an empty list draws nothing and returns false.
     */
    public boolean drawAnnotations(final Canvas canvas) {
        boolean hasAnnotations = false;
        synchronized (annotationViews) {
            if (annotationViews.size() > 0) {
                for (AnnotationPresenter view : annotationViews) {
                    view.draw(this.view.getContext(), canvas);
                }
                hasAnnotations = true;
            }
        }
        return hasAnnotations;
    }

    /**
     * Pushes the current PDF-to-view matrix into each presenter under the lock. A load calls it
     * after swapping in new presenters, so they start with the current transform.
     */
    public void updateTransforms() {
        synchronized (annotationViews) {
            Matrix matrix = view.getPDFToPageViewTransformation();
            for (AnnotationPresenter view : annotationViews) {
                view.applyMatrix(matrix);
            }
        }
    }

    /**
     * Disposing first stops a pending load from repopulating the list after it is cleared. The
     * unfiltered annotations list is left as it is.
     */
    @Override public void recycle() {
        if (linkSubscription != null) {
            linkSubscription.dispose();
            linkSubscription = null;
        }
        if (secondarySubscription != null) {
            secondarySubscription.dispose();
            secondarySubscription = null;
        }
        synchronized (annotationViews) {
            annotationViews.clear();
        }
    }

    private void loadLinkAnnotations() {
        // Cleared before loading so hit-testing cannot use a stale list while the new one is
        // fetched.
        annotations = null;

        linkSubscription = pageState.document.getInternal()
                .getAnnotationProvider()
                .getAnnotationsAsync(pageIndex)
                .doOnNext(new Consumer<List<Annotation>>() {
                    @Override
                    public void accept(List<Annotation> annotations) throws Exception {
                        AnnotationsSubview.this.annotations = annotations;
                    }
                })
                .flatMap(new Function<List<Annotation>, ObservableSource<Annotation>>() {
                    @Override
                    public ObservableSource<Annotation> apply(List<Annotation> annotations) throws Exception {
                        return Observable.fromIterable(annotations);
                    }
                })
                .filter(new Predicate<Annotation>() {
                    @Override
                    public boolean test(Annotation annotation) throws Exception {
                        // Checks run in order: excluded types are dropped, then anything that is
                        // not a link, then video links.
                        if (configuration.getExcludedAnnotationTypes().contains(annotation.getType())) {
                            return false;
                        }
                        if (annotation.getType() != AnnotationType.LINK) {
                            return false;
                        }

                        LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
                        // With video playback disabled, a link whose UriAction URI parses as a
                        // video URI is dropped. With playback enabled, or for links with other
                        // actions, the link is kept.
                        if (!configuration.isVideoPlaybackEnabled() && linkAnnotation.getAction() instanceof UriAction) {
                            UriAction uriAction = (UriAction) linkAnnotation.getAction();
                            if (uriAction.getUri() != null && MediaUri.parse(uriAction.getUri()).isVideoUri()) {
                                // Video links are skipped while video playback is disabled.
                                return false;
                            }
                        }

                        return true;
                    }
                })
                .map(new Function<Annotation, AnnotationPresenter>() {
                    @Override
                    public AnnotationPresenter apply(Annotation annotation) throws Exception {
                        // Link annotations become LinkAnnotationView instances; any other type
                        // gets a plain AnnotationPresenter.
                        if (annotation.getType() == AnnotationType.LINK) {
                            return new LinkAnnotationView((LinkAnnotation) annotation);
                        }
                        return new AnnotationPresenter(annotation);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AnnotationPresenter>>() {
                    @Override
                    public void accept(@NonNull final List<AnnotationPresenter> annotationViews) throws Exception {
                        // The swap happens under the lock on the main thread, so drawing and
                        // hit-testing see either the old list or the new one, never a mix.
                        synchronized (AnnotationsSubview.this.annotationViews) {
                            AnnotationsSubview.this.annotationViews.clear();
                            AnnotationsSubview.this.annotationViews.addAll(annotationViews);
                        }
                        // The matrix is applied before invalidating, so the first redraw places
                        // the new presenters correctly.
                        updateTransforms();
                        view.invalidate();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors are only logged. The previously loaded presenters remain in
                        // place.
                        PdfLog.errorWithException(-1, "PSPDFKit.AnnotationsSubview", throwable, "Exception while retrieving link annotations.", new Object[0]);
                    }
                });
    }

    /**
     * Listener for clicks on annotations.
     */
    public interface ClickListener {
        /**
         * The point is the touch position mapped into PDF coordinates; returning true stops the
         * tapped presenter from handling the event itself.
         */
        boolean onAnnotationClick(@NonNull Annotation annotation, MotionEvent event, @NonNull PointF point);
    }

    public interface LongClickListener {
        /**
         * The return value becomes the result of the gesture handler's onLongPress.
         */
        boolean onAnnotationLongPress(@NonNull Annotation annotation, MotionEvent event, @NonNull PointF point);
    }

    // This is a helper class that handles touches on an annotation view.
    final class AnnotationTouchHandler extends BaseGestureHandler {

        /**
         * The presenter pressed by the current gesture. A non-null value is what isHandlingGesture
         * reports.
         */
        private AnnotationPresenter selectedView = null;

        /**
         * Tests the unfiltered annotation list, so it can accept touches on annotations that have
         * no presenter.
         */
        @Override public boolean canHandleEvent(MotionEvent event) {
            return findAnnotationAt(event) != null;
        }

        @Override public boolean isHandlingGesture() {
            return selectedView != null;
        }

        /**
         * A leftover selection is cancelled first, so at most one presenter is ever in the pressed
         * state.
         */
        @Override public void onDown(MotionEvent event) {
            if (selectedView != null) {
                selectedView.onTouchCancel();
            }
            selectedView = findViewAt(event);
            if (selectedView != null) {
                selectedView.onTouchDown();
                selectedView.getPageRect().updatePageRect(view.getPDFToPageViewTransformation());

                // Large annotations are redrawn with a short delay, small ones right away.
                boolean bigEnough = selectedView.getPageRect().getScreenRect().height() > DimensionUtils.dpToPx(view.getContext(), 64);
                // Both sides must exceed their limits. At two pixels per dp, the limits are 128 px
                // high and 256 px wide. A 300 by 200 px rect waits 100 ms, while a 300 by 100 px
                // rect redraws at once.
                bigEnough = bigEnough && (selectedView.getPageRect().getScreenRect().width() > DimensionUtils.dpToPx(view.getContext(), 128));
                view.postInvalidateDelayed(bigEnough ? 100 : 0);
            }
        }

        /**
         * Only releases the pressed state and schedules a redraw; click delivery happens in onTap.
         */
        @Override public void onUp(MotionEvent event) {
            if (selectedView != null) {
                selectedView.onTouchUp();
                selectedView = null;
                view.postInvalidate();
            }
        }

        @Override public void onCancel(MotionEvent event) {
            if (selectedView != null) {
                selectedView.onTouchCancel();
                selectedView = null;
                view.postInvalidate();
            }
        }

        /**
         * Prefers a presenter at the touch point and falls back to any annotation whose bounds
         * contain it. The result is false whether or not the click was consumed.
         */
        @Override public boolean onTap(MotionEvent event) {
            AnnotationPresenter view = findViewAt(event);
            final Annotation annotation;
            if (view != null) {
                annotation = view.getAnnotation();
            } else {
                annotation = findAnnotationAt(event);
            }

            if (annotation != null) {
                PointF anchor = new PointF(event.getX(), event.getY());
                // Inverts the PDF-to-view matrix to turn the screen point into PDF coordinates for
                // the listener.
                MatrixUtils.mapPointInverse(anchor, AnnotationsSubview.this.view.getPDFToPageViewTransformation());
                // When LINK is in the excluded types, the listener is skipped and the click counts
                // as unconsumed.
                boolean clickEventConsumed = !configuration.getExcludedAnnotationTypes().contains(AnnotationType.LINK) && clickListener.onAnnotationClick(annotation, event, anchor);

                // If the click wasn't consumed, deliver it to the view.
                if (!clickEventConsumed && view != null) {
                    view.handleEvent(eventBus);
                }
            }
            return false;
        }

        /**
         * Uses the same lookup as onTap, but the presenter is never told. The result is false when
         * nothing is hit or when LINK is excluded.
         */
        @Override public boolean onLongPress(MotionEvent event) {
            AnnotationPresenter view = findViewAt(event);
            final Annotation annotation;
            if (view != null) {
                annotation = view.getAnnotation();
            } else {
                annotation = findAnnotationAt(event);
            }

            if (annotation != null) {
                PointF anchor = new PointF(event.getX(), event.getY());
                MatrixUtils.mapPointInverse(anchor, AnnotationsSubview.this.view.getPDFToPageViewTransformation());

                return (!configuration.getExcludedAnnotationTypes().contains(AnnotationType.LINK) && longClickListener.onAnnotationLongPress(annotation, event, anchor));
            }

            return false;
        }

        /**
         * Find the view that is rendered at the given point on the screen.
         */
        @Nullable
        private AnnotationPresenter findViewAt(MotionEvent event) {
            synchronized (annotationViews) {
                for (AnnotationPresenter view : annotationViews) {
                    // Tests against the touch rect built from the presenter's screen rect, with
                    // the event coordinates truncated to int. The first match in list order wins.
                    RectF screenRect = view.getPageRect().getScreenRect();
                    if (DimensionUtils.toTouchRect(AnnotationsSubview.this.view.getContext(), screenRect).contains(
                            (int) event.getX(), (int) event.getY()
                    )) {
                        return view;
                    }
                }
            }
            return null;
        }

        /**
         * Find the annotation that is rendered at the given point on the screen.
         */
        @Nullable
        private Annotation findAnnotationAt(MotionEvent event) {
            // Reads the unfiltered list without the lock. Each annotation's bounding box is
            // converted to view coordinates with the current matrix before it is tested.
            if (annotations != null) {
                for (Annotation annotation : annotations) {
                    RectF screenRect = annotation.getBoundingBox();
                    Matrix matrix = AnnotationsSubview.this.view.getPDFToPageViewTransformation();
                    MatrixUtils.convertPdfRectToView(screenRect, matrix);

                    if (DimensionUtils.toTouchRect(AnnotationsSubview.this.view.getContext(), screenRect).contains((int) event
                            .getX(), (int) event.getY())) {
                        return annotation;
                    }
                }
            }
            return null;
        }
    }
}
