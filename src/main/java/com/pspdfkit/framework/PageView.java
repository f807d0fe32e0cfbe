package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A view for a single page.
 */
@SuppressLint("ViewConstructor")
public final class PageView extends View implements AnnotationProvider.OnAnnotationUpdatedListener,EditableContent {

  /**
   * Integer constants for the page view mode; the private-ish constructor keeps the holder from
   * being treated as an instance type.
   */
  public static final class ViewMode {

    public static final int CONTINUOUS = 1;
    public static final int SINGLE_PAGES = 2;

    protected ViewMode() {}
  }

  @NonNull public final PageLayout.PageState state;
  public final int pageIndex;
  @ColorInt private final int backgroundColor;
  @ColorInt private final int tintColor;
  @ColorInt private final Integer selectionColor;
  @ColorInt private final int colorFilter;
  private final boolean invertColors;
  private final boolean grayscale;

  @NonNull private final PageLayout pageLayout;
  /**
   * When set, the following page long press is swallowed once instead of reaching the listener;
   * no annotation handler sets it now.
   */
  private boolean pressHandled = false;
  /**
   * Set when an annotation tap was reported or an annotation long press was not consumed; the next
   * page single tap is then swallowed once and the flag cleared.
   */
  private boolean tapHandled = false;
  @NonNull private final AnnotationTouchListener eventListener;
  LowResSubview backgroundRenderer;
  public PageContentRenderer contentLayer;
  @VisibleForTesting public AnnotationsSubview annotationHandler;
  /** Manages the drawables of the page. */
  public PageDrawableManager drawableManager;
  /**
   * Guarded by synchronizing on the list itself; the constructor registers the touch listener here
   * first.
   */
  @NonNull public final List<OnPageChangedListener> listeners = new ArrayList<>();
  @NonNull private final BaseGestureHandler.CompositeGestureHandler gestureReceiver;

  @NonNull public ObservableSubject<Integer> updateSubject = new ObservableSubject<>();
  @Nullable private Disposable updateSubscription = null;

  /**
   * Boxed constant equal to 1.
   */
  public static final Integer defaultValue = 1;

  public interface AnnotationTouchListener extends OnPageChangedListener {
    /**
     * @param event The motion event.
     * @param pdfCoordinates The touch point in PDF coordinates.
     * @param touchedAnnotation {@code null} if the user didn't touch an annotation.
     * @return true iff the touch event was handled, false otherwise.
     * @see com.pspdfkit.framework.BaseGestureHandler
     */
    boolean onPress(@Nullable MotionEvent event, @Nullable PointF pdfCoordinates, @Nullable Annotation touchedAnnotation);

    boolean onTap(@Nullable MotionEvent event, @Nullable PointF pdfCoordinates, @Nullable Annotation touchedAnnotation);
  }

  public interface OnPageChangedListener {
    /**
     * Called when the listeners of a page view are notified.
     *
     * @param pageView The notifying PageView.
     * @param pageIndex The page index passed to the listeners.
     */
    void onPageChanged(@NonNull PageView pageView, @NonNull int pageIndex);
  }

  /**
   * Base for page subcomponents; snapshots the page view's colors and flags at construction, so
   * components made after a configuration change keep the old values until recreated.
   */
  public static abstract class PageComponent implements EditableContent {

    @NonNull protected final PageView view;
    protected final int pageIndex;
    @ColorInt protected final int backgroundColor;
    @ColorInt protected final int tintColor;
    @ColorInt @Nullable protected final Integer selectionColor;
    @ColorInt protected final int colorFilter;
    protected final boolean invertColors;
    protected final boolean grayscale;
    @NonNull protected final PageLayout.PageState pageState;

    public PageComponent(@NonNull PageView pageView, @NonNull PageLayout.PageState state) {
      this.view = pageView;
      this.pageIndex = pageView.pageIndex;
      this.backgroundColor = pageView.backgroundColor;
      this.tintColor = pageView.tintColor;
      this.selectionColor = pageView.selectionColor;
      this.colorFilter = pageView.colorFilter;
      this.invertColors = pageView.invertColors;
      this.grayscale = pageView.grayscale;
      this.pageState = state;
    }
  }

  /**
   * Create a new PageView.
   *
   * @param pageLayout The parent PageLayout in which this is contained.
   * @param listener The {@link AnnotationTouchListener}
   * @param configuration The {@link PdfConfiguration}.
   * @param eventDispatcher class to post events to the {@link EventBus}
   */
  public PageView(@NonNull PageLayout pageLayout,
                  @NonNull AnnotationTouchListener listener,
                  @NonNull PdfConfiguration configuration,
                  @NonNull EventBus eventDispatcher) {
    super(pageLayout.getContext());

    this.state = pageLayout.getState();
    this.pageLayout = pageLayout;
    this.pageIndex = state.pageIndex;
    this.eventListener = listener;
    addListener(listener);

    backgroundColor = configuration.getBackgroundColor();
    tintColor = ThemeConfigurations.getThemeColorForDocument(configuration, pageLayout.getState().document);
    // Zero disables the form highlight color filter when highlighting is off for this document.
    colorFilter = Analytics.getFormFeatures().isHighlightEnabled(configuration, pageLayout.getState().document) ? ThemeConfigurations.getFormSelectionThemeConfiguration().highlightColor : 0;
    selectionColor = ThemeConfigurations.getFormSelectionColorOrNull();
    invertColors = configuration.isInvertColors();
    grayscale = configuration.isToGrayscale();

    // Subviews receive this view before construction finishes; they must not call back into fields
    // assigned later in the constructor, such as drawableManager or gestureReceiver.
    backgroundRenderer = new LowResSubview(this, state, configuration);
    contentLayer = new PageContentRenderer(this, state);

    annotationHandler = new AnnotationsSubview(this, configuration, state, eventDispatcher,
                                               new AnnotationClickHandler(), new AnnotationLongPressHandler());
    drawableManager = new PageDrawableManager(this, state);
    // Order matters: the annotation touch handler comes first so it can set tapHandled before
    // the page-level receivers run on the same gesture.
    gestureReceiver = new BaseGestureHandler.CompositeGestureHandler(Arrays.asList(annotationHandler.touchHandler, new PageLongPressReceiver(), new PageTapReceiver()));

    setFocusable(true);
    // Focusable plus an accessibility delegate lets screen readers announce the page text.
    ViewCompat.setAccessibilityDelegate(this, new PageAccessibilityDelegate(state.document, pageIndex));
  }

  /**
   * Notify our listeners about page changes.
   */
  public void notifyListeners(@NonNull int pageIndex) {
    // Iterates over a copy so a listener may add listeners during the callback without a
    // ConcurrentModificationException; other threads still block on the lock meanwhile.
    synchronized (listeners) {
      for (OnPageChangedListener listener : new ArrayList<>(listeners)) {
        listener.onPageChanged(this, pageIndex);
      }
    }
  }

  public void addListener(@NonNull OnPageChangedListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  /**
   * Gets the gesture receiver set up with all gesture handlers for annotation handling.
   * @return The GestureHandler object wrapping all other gesture handlers.
   */
  @NonNull
  public GestureHandler getGestureReceiver() {
    return gestureReceiver;
  }

  /**
   * Removes all attached references to avoid leaks.
   * This should be called after removing the page from the screen.
   */
  @Override
  public void recycle() {
    // The update subscription is created on attach, so it is null if the view was never attached
    // or was already recycled.
    if (updateSubscription != null) {
      updateSubscription.dispose();
      updateSubscription = null;
    }

    backgroundRenderer.recycle();
    contentLayer.recycle();
    annotationHandler.recycle();
    drawableManager.recycle();
  }

  /**
   * Applies a transform that translates from PDF coordinates into View coordinates.
   */
  public void applyTransformation(@NonNull Matrix matrix) {
    pageLayout.getPdfToViewMatrix(matrix);
  }

  /**
   * Creates a new instance of matrix that translates from PDF coordinates into View coordinates.
   */
  public Matrix getPDFToPageViewTransformation() { return pageLayout.getPdfToViewMatrix(null); }

  public PageLayout getParentView() {
    return pageLayout;
  }

  @Override
  public boolean performClick() {
    // Accessibility clicks carry no event or coordinates, so all three arguments are null;
    // listeners must accept that.
    eventListener.onPress(null, null, null);
    return true;
  }

  /**
   * Handle drawing of the page: the low-res image, the content, the annotations and the page drawables.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Content, annotations and drawables are only drawn once the low-res image reports it was
    // drawn, so nothing floats over a blank page.
    if (backgroundRenderer.drawLowRes(canvas)) {
      contentLayer.draw(canvas);
      annotationHandler.drawAnnotations(canvas);
      // The drawables map is only touched on the main thread, which is why no lock is taken while
      // iterating it.
      ThreadUtils.assertMainThread("Page drawables touched from non-main thread.");
      for (List<PdfDrawable> drawables : drawableManager.drawables.values()) {
        for (PdfDrawable drawable : drawables) {
          drawable.draw(canvas);
        }
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Debounce update requests and handle them on the main thread.
    updateSubscription = updateSubject.asObservable()
        .debounce(50, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ignored -> {
          backgroundRenderer.renderPage();
          contentLayer.refresh();
        }, throwable -> {
          // Errors are logged and the subscription ends; later update requests are then ignored
          // until the view is attached again.
          PdfLog.errorWithException(-1, "PSPDFKit", throwable, "Exception in consumer!");
        });

    // Rendering before layout is skipped because a zero-sized view has nothing to render; layout
    // triggers it later.
    if (getWidth() > 0 && getHeight() > 0) {
      backgroundRenderer.renderPage();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Disposing ends the current subscription; attaching again subscribes anew.
    if (updateSubscription != null) {
      updateSubscription.dispose();
      updateSubscription = null;
    }
  }

  @Override
  protected boolean verifyDrawable(@NonNull Drawable who) {
    ThreadUtils.assertMainThread("Page drawables touched from non-main thread.");
    for (List<PdfDrawable> drawables : drawableManager.drawables.values()) {
      for (PdfDrawable drawable : drawables) {
        if (drawable == who) {
          return true;
        }
      }
    }
    return super.verifyDrawable(who);
  }

  public void setDrawableProviders(List<PdfDrawableProvider> drawableProviders) {
    drawableManager.setDrawableProviders(drawableProviders);
  }

  /**
   * ********* Annotation handling code below *********
   */
  @Override
  public void onAnnotationCreated(@NonNull final Annotation createdAnnotation) {
  }

  @Override
  public void onAnnotationUpdated(@NonNull final Annotation updatedAnnotation) {
    annotationHandler.onAnnotationUpdated(updatedAnnotation);
  }

  @Override
  public void onAnnotationRemoved(@NonNull final Annotation removedAnnotation) {
  }

  /**
   * Forwards clicks on an annotation to the event listener.
   */
  final class AnnotationClickHandler implements AnnotationsSubview.ClickListener {
    @Override
    public boolean onAnnotationClick(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent, @NonNull PointF pdfCoordinates) {
      tapHandled = true;
      return eventListener.onTap(motionEvent, pdfCoordinates, annotation);
    }
  }

  /**
   * Forwards long presses on an annotation to the event listener.
   */
  final class AnnotationLongPressHandler implements AnnotationsSubview.LongClickListener {
    @Override
    public boolean onAnnotationLongPress(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent, @NonNull PointF pdfCoordinates) {
      final boolean consumed = eventListener.onTap(motionEvent, pdfCoordinates, annotation);
      // tapHandled is set when the listener did not consume, so the next page single tap is
      // skipped; a consumed long press leaves it unchanged.
      tapHandled = !consumed;
      return consumed;
    }
  }

  /**
   * Forwards page gestures that were not already handled by an annotation.
   */
  final class PageLongPressReceiver extends BaseGestureHandler {
    @Override
    public boolean handlesLongPress(MotionEvent motionEvent) {
      return true;
    }

    @Override
    public boolean onLongPress(MotionEvent motionEvent) {
      // Consumes the flag so only the one page long press after an annotation press is suppressed.
      if (pressHandled) {
        pressHandled = false;
        return false;
      }
      // Converts the touch point from view to PDF coordinates in place using a freshly created
      // matrix.
      PointF pdfCoordinates = new PointF(motionEvent.getX(), motionEvent.getY());
      MatrixUtils.mapPointInverse(pdfCoordinates, getPDFToPageViewTransformation());
      return eventListener.onPress(motionEvent, pdfCoordinates, null);
    }
  }

  /**
   * Forwards page gestures that were not already handled by an annotation.
   */
  final class PageTapReceiver extends BaseGestureHandler {
    @Override
    public boolean handlesTaps() { return true; }

    @Override
    public boolean onSingleTap(MotionEvent motionEvent) {
      // Skips this tap once, resetting the flag so later taps reach the listener.
      if (tapHandled) {
        tapHandled = false;
        return false;
      }

      PointF pdfCoordinates = new PointF(motionEvent.getX(), motionEvent.getY());
      MatrixUtils.mapPointInverse(pdfCoordinates, getPDFToPageViewTransformation());
      return eventListener.onTap(motionEvent, pdfCoordinates, null);
    }
  }
}
