/*
 * Holds the fragment's views in a ViewReferences once they are assigned, and runs ViewActions
 * against them either right away or after pageSubject emits. pageSubject replays its latest value,
 * and LayoutListener pushes 0 into it on each global layout, so a subscriber that arrives after
 * the first layout still receives a value. runWhenReady runs an action inline only when the views
 * exist, the caller is on the main thread, postponing was not asked for and no subscriber is
 * waiting. In any other case it waits for the subject's first value and runs the action on the
 * main thread. The getters return null or -1 while no views are assigned, and the nested action
 * classes wrap the zoom, scroll and background-color settings.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.transition.TransitionManager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

/**
 * Holds references to the fragment's views and provides helper functions for tasks that require these views.
 *
 * Consumers customize view control logic by providing a view action.
 */
public final class PdfFragmentViewCoordinator {

    /**
     * Null until the views are assigned, so every accessor and action checks it before use.
     */
    @Nullable
    @VisibleForTesting
    public ViewReferences viewReferences;

    public final PdfFragment pdfFragment;

    /**
     * Read by runWhenReady when it is called; when it is null, an exception thrown by a deferred
     * action propagates out of onSuccess.
     */
    @Nullable
    private Consumer<Throwable> errorHandler = null;

    /**
     * Kept in step with the container background by BackgroundColorAction.
     */
    @ColorInt
    public int backgroundColor = Color.WHITE;

    /**
     * The shared single background thread, used here only to subscribe to the page subject; results
     * are always delivered on the main thread.
     */
    private Scheduler scheduler = Schedulers.single();

    /**
     * {@link ReplaySubject} with buffer size 1.
     *
     * A value is emitted once the views have been laid out. View actions that are waiting for the views
     * run after the first emitted value.
     */
    public ReplaySubject<Integer> pageSubject;

    @NonNull
    public FragmentConfiguration configuration;

    /**
     * A container class to hold references to all the views being managed here.
     */
    @VisibleForTesting
    public static final class ViewReferences {
        @NonNull
        public final FrameLayout container;
        @NonNull
        public final DocumentView documentView;
        @NonNull
        final View errorView;
        @NonNull
        public PdfPasswordView passwordView;

        // Loading spinner, swapped for the progress bar by animateViewSwap().
        @Nullable
        public final ProgressBar spinner;

        // Progress bar, updated by setProgress().
        @Nullable
        public final ProgressBar progressBar;

        public ViewReferences(@NonNull FrameLayout container, @NonNull DocumentView documentView, @NonNull View errorView,
                       @NonNull PdfPasswordView passwordView, @Nullable ProgressBar spinner, @Nullable ProgressBar progressBar) {
            this.documentView = documentView;
            this.errorView = errorView;
            this.passwordView = passwordView;
            this.spinner = spinner;
            this.progressBar = progressBar;
            this.container = container;
        }
    }

    /**
     * A callback interface to implement the view manipulation action.
     */
    public interface ViewAction {
        void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView,
                 @NonNull View errorView, @NonNull DocumentView documentView);
    }

    /**
     * Instantiate the coordinator for the given fragment.
     */
    public PdfFragmentViewCoordinator(@NonNull PdfFragment pdfFragment, @NonNull FragmentConfiguration configuration) {
        this.pdfFragment = pdfFragment;
        // A buffer of one means late subscribers receive only the most recent layout emission.
        pageSubject = ReplaySubject.createWithSize(1);
        this.configuration = configuration;
    }

    /**
     * Retrieves the current page from the DocumentView.
     * Use if DocumentView creation was definitely completed.
     */
    @IntRange(from = -1)
    public int getCurrentPage() {
        if (viewReferences == null) {
            // -1 tells the caller that no DocumentView is assigned yet.
            return -1;
        }

        return viewReferences.documentView.getPage();
    }

    /**
     * Returns annotation preferences from the DocumentView.
     */
    @Nullable
    public AnnotationPreferences getAnnotationPreferences() {
        if (viewReferences == null) {
            return null;
        }

        return viewReferences.documentView.getAnnotationPreferences();
    }

    /**
     * Returns the DocumentView or null if the views are not set yet.
     */
    @Nullable
    public DocumentView getDocumentView() {
        if (viewReferences == null) {
            return null;
        }
        return viewReferences.documentView;
    }

    /**
     * Run a ViewAction when the views are ready.
     *
     * @param shouldPostponeAction If true, the action is always deferred until the page subject emits,
     *                             instead of being run right away.
     */
    public void runWhenReady(@NonNull final ViewAction action, final boolean shouldPostponeAction) {
        // The handler is read now, so a later change to errorHandler does not affect this deferred
        // action.
        final Consumer<Throwable> handler = errorHandler;

        // The hasObservers check keeps this action from running ahead of actions that were queued
        // earlier and are still waiting on the subject.
        if (viewReferences != null && !shouldPostponeAction && !pageSubject.hasObservers() && ThreadUtils.isMainThread()) {
            // Views have been already setup, we are in the main thread and there are no
            // subscribers waiting for the document view. We can run the action right
            // away and ensure that everything happens on the correct thread.
            action.run(viewReferences.container, viewReferences.passwordView, viewReferences.errorView, viewReferences.documentView);
        } else {
            // firstElement takes a single value, so the action runs once even though the subject
            // receives a value on every layout pass.
            pageSubject
                    .firstElement()
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableMaybeObserver<Integer>() {
                        @Override
                        public void onSuccess(@NonNull Integer pageIndex) {
                            // The views may already have been released in the meantime.
                            if (viewReferences == null) {
                                return;
                            }

                            try {
                                action.run(viewReferences.container, viewReferences.passwordView, viewReferences.errorView, viewReferences.documentView);
                            } catch (Throwable throwable) {
                                if (handler != null) {
                                    try {
                                        handler.accept(throwable);
                                    } catch (Throwable t) {
                                        // throwIfFatal rethrows fatal errors such as
                                        // VirtualMachineError; any other error from the handler is
                                        // only logged.
                                        Exceptions.throwIfFatal(t);
                                        Logger.log(7, "PSPDFKit.PdfFragmentViewCoordinator", t,
                                                "Custom error handler illegally threw unhandled exception.", new Object[0]);
                                    }
                                } else {
                                    // Without a handler the action's exception propagates out of
                                    // onSuccess.
                                    throw throwable;
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // An error from the subject is only logged, and the action is not run.
                            Logger.logError(1, "PSPDFKit.PdfFragmentViewCoordinator", e, e.getMessage(), new Object[0]);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Returns a single emitting the DocumentView once it is ready.
     */
    public Single<DocumentView> getDocumentViewAsync() {
        // The views are already assigned, so the Single can emit right away without waiting for a
        // layout.
        if (viewReferences != null) {
            // No need to wait for the document view if we have already set it
            return Single.just(viewReferences.documentView);
        }

        return pageSubject.firstOrError().subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).map(new Function<Integer, DocumentView>() {
            @Override
            public DocumentView apply(@NonNull Integer integer) throws Exception {
                // viewReferences is read when the layout value arrives on the main thread, not
                // when the Single was created.
                return viewReferences.documentView;
            }
        });
    }

    public void setSpinnerVisibility(final int visibility) {
        runWhenReady(new ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View errorView, @NonNull DocumentView documentView) {
                // The spinner is optional, and the references may have changed by the time the
                // action runs, so both are checked again.
                if (viewReferences != null && viewReferences.spinner != null)
                    viewReferences.spinner.setVisibility(visibility);
            }
        }, false);
    }

    public void setProgress(double progress) {
        // The fraction is scaled to a range of 0 to 1000 and truncated: 0.4257 becomes 425.
        final int progressInPercentMillis = (int) (1000.0 * progress);

        runWhenReady(new ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View errorView, @NonNull DocumentView documentView) {
                if (viewReferences != null && viewReferences.progressBar != null) {
                    // The maximum is set each time, so the value is always read on the 0 to 1000
                    // scale used by setProgress.
                    viewReferences.progressBar.setMax(1000);
                    viewReferences.progressBar.setProgress(progressInPercentMillis);
                }
            }
        }, false);
    }

    /**
     * Animate transition of spinner to progress bar.
     */
    public void animateViewSwap() {
        runWhenReady(new ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View errorView, @NonNull DocumentView documentView) {
                if (viewReferences != null && viewReferences.progressBar != null && viewReferences.spinner != null) {
                    // The spinner shrinks to nothing on both axes while the progress bar grows to
                    // full width only along X.
                    ViewCompat
                            .animate(viewReferences.spinner)
                            .scaleX(0.f)
                            .scaleY(0.f)
                            .setInterpolator(new AccelerateDecelerateInterpolator());

                    ViewCompat
                            .animate(viewReferences.progressBar)
                            .scaleX(1.f)
                            .setInterpolator(new OvershootInterpolator());
                }
            }
        }, false);
    }

    public void hideProgressBar() {
        runWhenReady(new ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View errorView, @NonNull DocumentView documentView) {
                if (viewReferences != null && viewReferences.progressBar != null) {
                    // Starting a delayed transition on the parent animates the layout change that
                    // happens when the bar is set to GONE; the cast requires that parent to be a
                    // ViewGroup.
                    TransitionManager.beginDelayedTransition((ViewGroup) viewReferences.progressBar.getParent());
                    viewReferences.progressBar.setVisibility(View.GONE);
                }
            }
        }, false);
    }

    @Nullable
    public EventBus getEventBus() {
        if (viewReferences == null) {
            return null;
        }

        return viewReferences.documentView.getEventBus();
    }

    @Nullable
    public PageEditor getPageEditor(@IntRange(from = 0) int pageIndex) {
        PageLayout pageLayout = getPageLayout(pageIndex);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getPageEditor();
    }

    @Nullable
    public FormEditor getFormEditor(@IntRange(from = 0) int pageIndex) {
        PageLayout pageLayout = getPageLayout(pageIndex);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getFormEditor();
    }

    @Nullable
    private PageLayout getPageLayout(@IntRange(from = 0) int pageIndex) {
        // Returns no layout for a negative index, before the views are assigned, or while the
        // DocumentView has no document.
        if (pageIndex < 0 || viewReferences == null || viewReferences.documentView.getDocument() == null) {
            return null;
        }

        return viewReferences.documentView.getPageLayout(pageIndex);
    }

    public static final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final  PdfFragmentViewCoordinator coordinator;

        public LayoutListener(PdfFragmentViewCoordinator coordinator) {
            this.coordinator = coordinator;
        }

        @Override
        public void onGlobalLayout() {
            // The value 0 only signals that layout happened; waiting subscribers take just the
            // first value.
            this.coordinator.pageSubject.onNext(Integer.valueOf(0));
        }
    }

    public static final class ZoomingEnabledAction implements PdfFragmentViewCoordinator.ViewAction {
        final  PdfFragmentViewCoordinator coordinator;
        final  boolean enabled;

        public ZoomingEnabledAction(PdfFragmentViewCoordinator coordinator, boolean enabled) {
            this.coordinator = coordinator;
            this.enabled = enabled;
        }

        @Override
        public void run(@NonNull FrameLayout frameLayout, @NonNull PdfPasswordView pdfPasswordView, @NonNull View view, @NonNull DocumentView documentView) {
            // Applies the flag captured at construction to the DocumentView.
            documentView.setZoomingEnabled(this.enabled);
        }
    }

    public static final class BackgroundColorAction implements PdfFragmentViewCoordinator.ViewAction {
        final  PdfFragmentViewCoordinator coordinator;
        final  int color;

        public BackgroundColorAction(PdfFragmentViewCoordinator coordinator, int color) {
            this.coordinator = coordinator;
            this.color = color;
        }

        @Override
        public void run(@NonNull FrameLayout frameLayout, @NonNull PdfPasswordView pdfPasswordView, @NonNull View view, @NonNull DocumentView documentView) {
            // The container and the stored color change only when the views exist, so the field
            // keeps its old value if they were released.
            if(this.coordinator.viewReferences != null) {
                this.coordinator.viewReferences.container.setBackgroundColor(this.color);
                this.coordinator.backgroundColor = this.color;
            }

        }
    }

    public static final class ScrollingEnabledAction implements PdfFragmentViewCoordinator.ViewAction {
        final  PdfFragmentViewCoordinator coordinator;
        final  boolean enabled;

        public ScrollingEnabledAction(PdfFragmentViewCoordinator coordinator, boolean enabled) {
            this.coordinator = coordinator;
            this.enabled = enabled;
        }

        @Override
        public void run(@NonNull FrameLayout frameLayout, @NonNull PdfPasswordView pdfPasswordView, @NonNull View view, @NonNull DocumentView documentView) {
            // Applies the flag captured at construction to the DocumentView.
            documentView.setScrollingEnabled(this.enabled);
        }
    }

}
