/*
 * Decides per page which annotations are drawn as live views in an AnnotationLayer and which stay
 * in the rendered page, and keeps the two in step. An annotation belongs to the layer by type
 * (layerTypes) or by being listed under an AnnotationSource, unless it waits for a view in
 * layerAnnotations; the page state hides from rendering what the layer shows and shows again what
 * leaves it. Changes take effect through refresh, a Completable chain that waits for current
 * views, optionally re-renders the page, then detaches queued views and reveals hidden ones.
 * pageState must be set before most calls, and recycle resets everything for reuse.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PageAnnotationManager implements EditableContent {

    @NonNull
    public final PageLayout pageLayout;
    @NonNull
    @VisibleForTesting
    public final AnnotationLayer layer;
    /**
     * Set from outside when a page is bound; getPageState throws while it is null.
     */
    @Nullable
    public PageLayout.PageState pageState;
    /**
     * Annotations excluded from the layer through addAnnotation(Annotation); canShowInLayer
     * rejects them.
     */
    @NonNull
    private final List<Annotation> addedAnnotations = new ArrayList<>();
    /**
     * Containers handed out by obtainContainer; AnnotationLayer falls back to this list when
     * looking up a view, and recycle returns them to the pool.
     */
    @NonNull
    List<AnnotationContainer> containers = new ArrayList<>();
    /**
     * Types drawn in the layer; reset to AnnotationDefaults.DEFAULT_LAYER_TYPES on recycle.
     */
    @NonNull
    public final EnumSet<AnnotationType> layerTypes = EnumSet.noneOf(AnnotationType.class);
    /**
     * Per-source annotation lists; being in any of them places an annotation in the layer
     * regardless of its type.
     */
    @NonNull
    private final Map<AnnotationSource, List<Annotation>> annotationsBySource = new HashMap<>();
    @NonNull
    private final EnumSet<AnnotationType> excludedTypes;
    /**
     * Layer annotations that got no pooled view; belongsToLayer treats them as outside the layer
     * until recycleContainer serves one, and obtainContainer moves an entry to the front.
     */
    @NonNull
    final List<Annotation> layerAnnotations = new ArrayList<>();
    @NonNull
    final AnnotationViewPool viewPool;
    /**
     * Holds refresh and reload subscriptions; recycle clears it, disposing work that has not
     * finished.
     */
    @NonNull
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The running updateLayerTypes load, removed from disposables before a new one starts.
     */
    @Nullable
    public Disposable updateDisposable;
    /**
     * Used to sync the page when refresh is asked to reload annotations.
     */
    public AnnotationSyncer syncer;
    /**
     * Set when a layer-type annotation had to wait for a view; updateLayerTypes then adds views
     * invisible and re-renders the page, while source adds skip the page refresh; recycle resets
     * it.
     */
    public boolean hideNewAnnotations = false;

    /**
     * excludedTypes come from the configuration and stay fixed; the layer is built with this
     * manager, so its lookups reach this instance's state.
     */
    public PageAnnotationManager(@NonNull PageLayout pageLayout, @NonNull PdfConfiguration configuration, @NonNull AnnotationViewPool viewPool) {
        this.pageLayout = pageLayout;
        this.excludedTypes = ThemeConfigurations.getExcludedAnnotationTypeSet(configuration);
        this.viewPool = viewPool;
        layerTypes.addAll(AnnotationDefaults.DEFAULT_LAYER_TYPES);
        this.layer = new AnnotationLayer(pageLayout, this);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void addInternalAnnotation(@NonNull Annotation annotation, boolean immediate) {
        // The immediate flag is passed as-is as immediate and inverted as the refresh flag: a
        // deferred internal add refreshes the page, so its view shows once the page is rendered.
        addAnnotations(AnnotationSource.INTERNAL, Collections.singletonList(annotation), immediate, !immediate);
    }

    /**
     * Adding the source's own list does nothing. Each annotation is tested with belongsToLayer
     * before joining the source list, since afterwards it would count as a member unless waiting
     * in layerAnnotations; only those newly brought into the layer are hidden from the page render
     * and given views. Example: a layer-type annotation added under USER is recorded but not
     * re-added, as its type already placed it there.
     */
    public final void addAnnotations(@NonNull AnnotationSource source, @NonNull List<? extends Annotation> annotations, boolean immediate, boolean refresh) {
        final List<Annotation> sourceList = getSourceAnnotations(source);
        if (sourceList != annotations) {
            final List<Annotation> addAnnotations = new ArrayList<>();
            for (Annotation annotation : annotations) {
                if (!sourceList.contains(annotation)) {
                    if (!belongsToLayer(annotation)) addAnnotations.add(annotation);
                    sourceList.add(annotation);
                }
            }
            if (!addAnnotations.isEmpty()) {
                for (Annotation annotation : addAnnotations) getPageState().hideAnnotation(annotation);
                layer.addAnnotations(addAnnotations, immediate);
                if (refresh) refresh(!hideNewAnnotations, false, true, null);
            }
        }
    }

    /**
     * Passing the source's own list removes all of it; a copy is iterated because that list is
     * cleared.
     */
    public final void removeAnnotations(@NonNull AnnotationSource source, @NonNull List<? extends Annotation> annotations, boolean refresh) {
        final List<Annotation> sourceList = getSourceAnnotations(source);
        final List<Annotation> removeAnnotations = new ArrayList<>();
        if (sourceList == annotations) {
            List<Annotation> removed = new ArrayList<>(sourceList);
            sourceList.clear();
            for (Annotation annotation : removed) {
                if (!belongsToLayer(annotation)) removeAnnotations.add(annotation);
            }
        } else {
            // Membership is tested after removal, so an annotation still held by its type or
            // another source stays in the layer and hidden from the page.
            for (Annotation annotation : annotations) {
                if (sourceList.contains(annotation)) {
                    sourceList.remove(annotation);
                    if (!belongsToLayer(annotation)) removeAnnotations.add(annotation);
                }
            }
        }
        // Removed ones reappear in the page render at once, but their views are only queued and go
        // when the refresh completes.
        if (!removeAnnotations.isEmpty()) {
            for (Annotation annotation : removeAnnotations) getPageState().showAnnotation(annotation);
            layer.detachAnnotations(removeAnnotations, false);
            if (refresh) refresh(true, false, true, null);
        }
    }

    @NonNull
    public final List<Annotation> getSourceAnnotations(@NonNull AnnotationSource source) {
        List<Annotation> sourceList = annotationsBySource.get(source);
        if (sourceList == null) {
            sourceList = new ArrayList<>();
            annotationsBySource.put(source, sourceList);
        }
        return sourceList;
    }

    /**
     * Marks the annotation as excluded from the layer: a layer annotation's view is queued for
     * detachment, any other is hidden from the page render.
     */
    public final void addAnnotation(@NonNull Annotation annotation) {
        if (!addedAnnotations.contains(annotation)) {
            addedAnnotations.add(annotation);
            if (belongsToLayer(annotation)) {
                layer.pendingAnnotations.add(annotation);
            } else {
                getPageState().hideAnnotation(annotation);
            }
        }
    }

    /**
     * Undoes addAnnotation: a layer annotation loses its queued detach and is re-added deferred,
     * any other is shown in the page render again.
     */
    public final void removeAnnotation(@NonNull Annotation annotation) {
        if (addedAnnotations.contains(annotation)) {
            addedAnnotations.remove(annotation);
            if (belongsToLayer(annotation)) {
                layer.pendingAnnotations.remove(annotation);
                layer.addAnnotation(annotation, false);
            } else {
                getPageState().showAnnotation(annotation);
            }
        }
    }

    /**
     * The sync step writes annotation data to native objects and refreshes; see applyAnnotations.
     */
    public final void addAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable CompletionCallback callback) {
        for (Annotation annotation : annotations) addAnnotation(annotation);
        syncAnnotations(annotations, callback);
    }

    public final void removeAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable CompletionCallback callback) {
        for (Annotation annotation : annotations) removeAnnotation(annotation);
        syncAnnotations(annotations, callback);
    }

    public final void updateAnnotations(@NonNull List<? extends Annotation> annotations, boolean failIfUnchanged, @Nullable CompletionCallback callback) {
        applyAnnotations(annotations, failIfUnchanged, true, callback);
    }

    private void syncAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable CompletionCallback callback) {
        applyAnnotations(annotations, false, false, callback);
    }

    /**
     * Example: updating [A in layer, B not] sets isChanged through B, so the page re-renders; an
     * attached annotation whose type is outside PageRenderer.requiredAnnotationTypes also triggers
     * a reload. With failIfUnchanged, B gets a temporary layer view, added immediately and
     * detached immediately when the refresh completes, before the caller's callback runs.
     */
    private void applyAnnotations(@NonNull List<? extends Annotation> annotations, boolean failIfUnchanged, boolean required, @Nullable final CompletionCallback callback) {
        final List<Annotation> layerAnnotations = new ArrayList<>();
        boolean isRequired = false;
        boolean isChanged = false;
        for (Annotation annotation : annotations) {
            // Runs first so the refresh below works from current annotation data.
            annotation.getInternal().synchronizeToNativeObjectIfAttached();
            if (required && !PageRenderer.requiredAnnotationTypes.contains(annotation.getType()) && annotation.isAttached()) {
                isRequired = true;
            }
            final boolean inLayer = belongsToLayer(annotation);
            // Any annotation outside the layer marks the page as changed.
            isChanged |= !inLayer;
            if (failIfUnchanged && !inLayer && AnnotationDefaults.canUseLayer(annotation)) {
                layerAnnotations.add(annotation);
            }
        }
        if (!layerAnnotations.isEmpty()) layer.addAnnotations(layerAnnotations, true);
        final CompletionCallback completionCallback;
        if (layerAnnotations.isEmpty()) {
            completionCallback = callback;
        } else {
            completionCallback = new CompletionCallback() {
                @Override
                public final void onComplete() {
                    layer.detachAnnotations(layerAnnotations, true);
                    if (callback != null) callback.onComplete();
                }
            };
        }
        // redraw is false here, so a page that is not mid-render is not redrawn by this refresh.
        refresh(isChanged, isRequired, false, completionCallback);
    }

    /**
     * Steps run in order: wait for every container child through ViewRecycler (at once if the
     * layer is empty); if refreshPage or reloadAnnotations, run the Analytics page completable on
     * the computation scheduler and sync annotations when reloading; if refreshPage, re-render the
     * page; finally apply the deferred layer changes. The subscription lives in disposables, so
     * recycle cancels it.
     */
    public final void refresh(final boolean refreshPage, final boolean reloadAnnotations, final boolean redraw, @Nullable final CompletionCallback callback) {
        Completable refresh = (layer.getChildCount() == 0 ? Completable.complete() : Completable.create(new CompletableOnSubscribe() {
            @Override
            public final void subscribe(@NonNull final CompletableEmitter completableEmitter) {
                final ViewRecycler recycler = new ViewRecycler();
                for (int i = 0, size = layer.getChildCount(); i < size; i++) {
                    final View child = layer.getChildAt(i);
                    if (child instanceof AnnotationContainer) recycler.add((AnnotationContainer) child);
                }
                recycler.awaitCompletion(new ViewRecycler.RecycleListener() {
                    @Override
                    public final void onCompleted() {
                        completableEmitter.onComplete();
                    }
                });
            }
        })).subscribeOn(AndroidSchedulers.mainThread());
        if (refreshPage || reloadAnnotations) {
            final Completable pageCompletable = Analytics.getInstance().refreshPage(getPageState().document, getPageState().pageIndex);
            Analytics.flush();
            refresh = refresh
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .andThen(pageCompletable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()))
                    .andThen(Completable.fromAction(new Action() {
                        @Override
                        public void run() throws Exception {
                            if (reloadAnnotations) syncer.syncPage(getPageState().pageIndex);
                        }
                    }));
        }
        // A render in progress is restarted without redraw and the chain continues once the page
        // reports a change; otherwise the page is redrawn only if redraw is set and the chain
        // continues at once.
        final Completable finalRefresh = refreshPage ? refresh.andThen(Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter completableEmitter) throws Exception {
                try {
                    if (pageLayout.isRendering()) {
                        pageLayout.refreshRendering(false, new PageView.OnPageChangedListener() {
                            @Override
                            public final void onPageChanged(@NonNull PageView pageView, @NonNull int pageIndex) {
                                completableEmitter.onComplete();
                            }
                        });
                    } else {
                        if (redraw) pageLayout.refreshRendering(true, null);
                        completableEmitter.onComplete();
                    }
                } catch (IllegalStateException e) {
                    // The page may have been rebound in the meantime.
                    Logger.log(2, "PSPDFKit.PageLayout", "Attempted to refresh page render after rebinding...");
                    completableEmitter.onComplete();
                }
            }
        })) : refresh;
        // Queued views are detached before hidden ones are revealed, then the callback runs; with
        // reloadAnnotations alone the re-render step is skipped but this still runs.
        disposables.add(finalRefresh.subscribe(new Action() {
            @Override
            public void run() throws Exception {
                layer.detachAnnotations(layer.pendingAnnotations, true);
                layer.pendingAnnotations.clear();

                for (Annotation annotation : layer.hiddenAnnotations) {
                    final AnnotationContainer container = layer.findContainer(annotation);
                    if (container != null) container.getView().setVisibility(View.VISIBLE);
                }
                layer.hiddenAnnotations.clear();

                if (callback != null) callback.onComplete();
            }
        }));
    }

    @NonNull
    public final AnnotationContainer obtainContainer(@NonNull Annotation annotation) {
        AnnotationContainer container = layer.findContainer(annotation);
        if (container != null) {
            final ViewGroup parent = (ViewGroup) container.getView().getParent();
            if (parent != null) parent.removeView(container.getView());
        }
        if (container == null) container = viewPool.obtain(annotation);
        if (!containers.contains(container)) containers.add(container);
        // Moving a waiting annotation to the front gives it first claim on the next view freed in
        // recycleContainer, if the pool can serve it.
        if (layerAnnotations.contains(annotation)) {
            layerAnnotations.remove(annotation);
            layerAnnotations.add(0, annotation);
        }
        return container;
    }

    /**
     * After returning the view, the first waiting annotation the pool can serve leaves
     * layerAnnotations, which makes belongsToLayer true again; it is added to the layer deferred,
     * and the page refreshes only if syncPageStateAnnotation had to hide it from rendering.
     */
    final void recycleContainer(@NonNull AnnotationContainer container) {
        viewPool.recycle(container);
        containers.remove(container);
        if (layerAnnotations.isEmpty()) return;
        // Add the first waiting layer annotation for which a view can be obtained.
        Annotation addAnnotation = null;
        for (Annotation annotation : layerAnnotations) {
            if (viewPool.canObtain(annotation)) {
                addAnnotation = annotation;
                break;
            }
        }
        if (addAnnotation != null && !belongsToLayer(addAnnotation) && layerAnnotations.contains(addAnnotation)) {
            layerAnnotations.remove(addAnnotation);
            layer.addAnnotations(Collections.singletonList(addAnnotation), false);
            if (syncPageStateAnnotation(addAnnotation)) refresh(true, false, true, null);
        }
    }

    @Override
    public final void recycle() {
        hideNewAnnotations = false;
        disposables.clear();
        addedAnnotations.clear();
        layerAnnotations.clear();
        layerTypes.clear();
        layerTypes.addAll(AnnotationDefaults.DEFAULT_LAYER_TYPES);
        annotationsBySource.clear();
        layer.recycle();
        pageLayout.removeView(layer);
        for (AnnotationContainer container : containers) viewPool.recycle(container);
        containers.clear();
    }

    /**
     * A waiting entry in layerAnnotations overrides both the type rule and source membership.
     * Example: an annotation whose type is in layerTypes returns true, but false while it waits
     * for a view.
     */
    public final boolean belongsToLayer(@NonNull Annotation annotation) {
        if (layerAnnotations.contains(annotation)) return false;
        if (layerTypes.contains(annotation.getType())) return true;
        for (List<Annotation> annotations : annotationsBySource.values()) {
            if (annotations != null && annotations.contains(annotation)) return true;
        }
        return false;
    }

    /**
     * False for excluded types, annotations marked through addAnnotation, and annotations
     * AnnotationUtils reports as invisible.
     */
    public final boolean canShowInLayer(@NonNull Annotation annotation) {
        return !isExcludedFromLayer(annotation) && AnnotationUtils.isVisibleAnnotation(annotation);
    }

    private boolean isExcludedFromLayer(@NonNull Annotation annotation) {
        return excludedTypes.contains(annotation.getType()) || addedAnnotations.contains(annotation);
    }

    @NonNull
    final Observable<List<Annotation>> loadAnnotations() {
        return getPageState().document.getAnnotationProvider().getAnnotationsAsync(getPageState().pageIndex)
                .onErrorResumeNext(Observable.<List<Annotation>>empty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public final PageLayout.PageState getPageState() {
        if (pageState == null)
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        return pageState;
    }

    /**
     * A type is hidden from page rendering if excluded, or if it is a layer type with no
     * annotation of it waiting in layerAnnotations; otherwise it is unhidden unless hidden by
     * default. Example: type X in layerTypes with one X annotation waiting leaves X rendered in
     * the page.
     */
    public final void updateLayerTypes() {
        if (updateDisposable != null) disposables.remove(updateDisposable);
        final EnumSet<AnnotationType> clearedLayerTypes = EnumSet.noneOf(AnnotationType.class);

        for (Annotation annotation : layerAnnotations) clearedLayerTypes.add(annotation.getType());
        final PageLayout.PageState state = getPageState();
        for (AnnotationType type : EnumSet.allOf(AnnotationType.class)) {
            if (excludedTypes.contains(type) || (layerTypes.contains(type) && !clearedLayerTypes.contains(type))) {
                if (!state.hiddenTypes.contains(type)) state.hiddenTypes.add(type);
            } else {
                if (!state.defaultHiddenTypes.contains(type)) state.hiddenTypes.remove(type);
            }
        }
        // Reloads the page's annotations, re-syncs each one's page-state visibility and recomputes
        // the layer set; the layer is replaced only if an annotation is new to it or the count
        // differs, otherwise only onAnnotationsUpdated fires.
        updateDisposable = loadAnnotations().doOnNext(new Consumer<List<Annotation>>() {
            @Override
            public void accept(@NonNull List<Annotation> annotations) throws Exception {
                for (Annotation annotation : annotations) syncPageStateAnnotation(annotation);
                final List<Annotation> layerAnnos = layer.getAnnotations();
                final List<Annotation> newLayerAnnotations = new ArrayList<>();
                boolean updated = false;
                for (Annotation annotation : annotations) {
                    if (belongsToLayer(annotation)) {
                        newLayerAnnotations.add(annotation);
                        updated |= !layerAnnos.contains(annotation);
                    }
                }
                if (!updated && newLayerAnnotations.size() == layerAnnos.size()) {
                    pageLayout.onAnnotationsUpdated();
                } else {
                    // With hideNewAnnotations set, new views are added invisible and the page is
                    // re-rendered before they are revealed; otherwise views appear at once with no
                    // re-render. onAnnotationsUpdated runs after the refresh completes.
                    layer.replaceAnnotations(newLayerAnnotations, !hideNewAnnotations);
                    refresh(hideNewAnnotations, false, true, new CompletionCallback() {
                        @Override
                        public final void onComplete() {
                            pageLayout.onAnnotationsUpdated();
                        }
                    });
                }
            }
        }).subscribe();
        disposables.add(updateDisposable);
    }

    /**
     * Aligns one annotation's hidden state in the page render with layer membership: hidden if
     * excluded or in the layer, shown otherwise. Returns true only when it changed that state,
     * which callers use to decide whether to refresh.
     */
    final boolean syncPageStateAnnotation(@NonNull Annotation annotation) {
        final PageLayout.PageState state = getPageState();
        final boolean isExcluded = isExcludedFromLayer(annotation);
        if (isExcluded || belongsToLayer(annotation)) {
            if (!state.isAnnotationHidden(annotation)) {
                state.hideAnnotation(annotation);
                return true;
            }
        } else {
            if (state.isAnnotationHidden(annotation)) {
                state.showAnnotation(annotation);
                return true;
            }
        }
        return false;
    }

    /**
     * Keys of annotationsBySource; each source keeps its own list.
     */
    public enum AnnotationSource {
        USER,
        INTERNAL
    }

    /**
     * Called once the refresh chain it was passed to completes.
     */
    public interface CompletionCallback {
        void onComplete();
    }
}
