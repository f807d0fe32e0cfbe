package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * This view is an inset for the page mode handlers.
 * It forwards touch events and drawing to the current mode handler.
 */
@SuppressLint("ViewConstructor")
public final class PageModeView extends View implements EditableContent {

  @Nullable private final FullscreenController pageHelper;

  @Nullable public AnnotationCreationMode currentModeHandler;
  @Nullable public AnnotationCreationMode pageModeHandlerViewHolder;
  @NonNull public EventBus eventBus;

  public PageModeView(@NonNull Context context, @NonNull EventBus eventBus) {
    super(context);
    this.eventBus = eventBus;
    // May be null when the context has no controller; immersive updates are then skipped.
    pageHelper = SystemUiUtils.findController(context);
  }

  public final void clearCurrentModeHandler() {
    if (currentModeHandler != null) {
      // The handler's onDismiss result decides whether matrices are pushed and the view redrawn
      // before it is cleared.
      if (currentModeHandler.onDismiss()) {
        updateHandlers();
      }
      currentModeHandler = null;
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent) {
    // A new touch re-applies immersive mode before the handler sees the event.
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && pageHelper != null) {
      pageHelper.updateImmersive();
    }
    // With no active mode handler, touches are not consumed and pass to views beneath.
    return currentModeHandler != null && currentModeHandler.onTouchEvent(motionEvent);

  }

  /**
   * Draws the overlays of the current and the additional mode handler.
   */
  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (currentModeHandler != null) {
      currentModeHandler.drawOverlay(canvas);
    }

    if (pageModeHandlerViewHolder != null) {
      pageModeHandlerViewHolder.drawOverlay(canvas);
    }
  }

  @Override
  public final void recycle() {
    if (currentModeHandler != null) {
      // Uses onClose instead of onDismiss so handlers can tell teardown from a user dismissal.
      if (currentModeHandler.onClose()) {
        updateHandlers();
      }
      currentModeHandler = null;
    }
  }

  public final void updateHandlers() {
    // getParent is cast to PageLayout, so this view must only ever be added to a PageLayout.
    if (getParentView() != null) {  // Ensure we are attached.
      if (currentModeHandler != null) {
        currentModeHandler.onMatrixChanged(getParentView().getPdfToViewMatrix(null));
      }
      if (pageModeHandlerViewHolder != null) {
        pageModeHandlerViewHolder.onMatrixChanged(getParentView().getPdfToViewMatrix(null));
      }
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  public final PageLayout getParentView() {
    return (PageLayout) getParent();
  }

  /**
   * @return The currently active AnnotationCreationMode or null if we are not in an active annotation creation mode.
   */
  @Nullable
  public final AnnotationCreationMode getCurrentModeHandler() {
    return currentModeHandler;
  }

  /**
   * Set an additional {@link AnnotationCreationMode} that is drawn over the currently active page mode.
   */
  public final void setPageModeHandlerViewHolder(@Nullable AnnotationCreationMode pageModeHandlerViewHolder) {
    // Only the reference is stored; call updateHandlers or invalidate for it to be drawn.
    this.pageModeHandlerViewHolder = pageModeHandlerViewHolder;
  }
}
