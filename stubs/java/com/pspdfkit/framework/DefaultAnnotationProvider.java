// Stand-in for the PDF viewer SDK's document annotation provider (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.functions.Action;

/**
 * The annotations of an open document, kept in memory: the reader stand-in does not read the
 * annotations stored in a PDF file, so a document starts with none; the ones added while it is
 * open stay until it is closed. Listeners hear of each addition and removal. An annotation put on a page gets the
 * next object number of the document.
 */
public class DefaultAnnotationProvider implements AnnotationRectResolver {
    private final List<Annotation> annotations = new CopyOnWriteArrayList<>();
    private final List<AnnotationProvider.OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private final DocumentReference document;
    private final NativeAnnotationManager annotationManager = new NativeAnnotationManager();
    private final NativeResourceManager resourceManager = new NativeResourceManager();
    @Nullable private AppearanceStreamDocumentGenerator appearanceStreams;
    private int nextObjectNumber = 1;
    private volatile boolean modified;

    public DefaultAnnotationProvider(@NonNull DocumentReference document) {
        this.document = document;
    }

    /** Adds the annotation to its page; an annotation already on the page or on no page of the document is refused. */
    public void addAnnotationToPage(@NonNull Annotation annotation) {
        int page = annotation.getPageIndex();
        int pageCount = document.getPageCount();
        if (page < 0 || page >= pageCount) {
            throw new IllegalArgumentException("The annotation's page " + page + " is not in the document.");
        }
        if (annotations.contains(annotation)) {
            throw new IllegalStateException("The annotation is already on a page.");
        }
        synchronized (this) {
            annotation.getInternal().onAttachToDocument(nextObjectNumber++);
        }
        if (annotation.getCreatedDate() == null) {
            annotation.setCreatedDate(new java.util.Date());
        }
        annotations.add(annotation);
        modified = true;
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : listeners) {
            listener.onAnnotationCreated(annotation);
        }
    }

    @NonNull
    public Completable addAnnotationToPageAsync(@NonNull final Annotation annotation) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                addAnnotationToPage(annotation);
            }
        });
    }

    @Override
    public void removeAnnotationFromPage(@NonNull Annotation annotation) {
        if (annotations.remove(annotation)) {
            annotation.getInternal().onDetachedFromDocument();
            modified = true;
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : listeners) {
                listener.onAnnotationRemoved(annotation);
            }
        }
    }

    /** Tells the listeners that an annotation on a page was changed. */
    public void notifyAnnotationUpdated(@NonNull Annotation annotation) {
        modified = true;
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : listeners) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    /** The changes count as saved. */
    public void clearModified() {
        modified = false;
    }

    @NonNull
    public List<Annotation> getAnnotations(int pageIndex) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation.getPageIndex() == pageIndex) {
                result.add(annotation);
            }
        }
        return Collections.unmodifiableList(result);
    }

    @NonNull
    public Observable<List<Annotation>> getAnnotationsAsync(final int pageIndex) {
        return Observable.fromCallable(new Callable<List<Annotation>>() {
            @Override
            public List<Annotation> call() {
                return getAnnotations(pageIndex);
            }
        });
    }

    @Nullable
    public Annotation getAnnotation(int pageIndex, int objectNumber) {
        for (Annotation annotation : getAnnotations(pageIndex)) {
            if (annotation.getObjectNumber() == objectNumber) {
                return annotation;
            }
        }
        return null;
    }

    @NonNull
    public Maybe<Annotation> getAnnotationAsync(final int pageIndex, final int objectNumber) {
        return Maybe.fromCallable(new Callable<Annotation>() {
            @Override
            public Annotation call() {
                return getAnnotation(pageIndex, objectNumber);
            }
        });
    }

    /** Every annotation of the given types, page by page. */
    @NonNull
    public Observable<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types) {
        List<Annotation> result = new ArrayList<>();
        for (int page = 0; page < document.getPageCount(); page++) {
            for (Annotation annotation : getAnnotations(page)) {
                if (types.contains(annotation.getType())) {
                    result.add(annotation);
                }
            }
        }
        return Observable.fromIterable(result);
    }

    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Review states given to annotations, in the order they were given. */
    private final java.util.Map<Annotation, List<com.pspdfkit.annotations.note.AnnotationStateChange>> reviewStates =
            new java.util.concurrent.ConcurrentHashMap<>();

    @NonNull
    @Override
    public io.reactivex.Single<List<Annotation>> getFlattenedAnnotationRepliesAsync(@NonNull final Annotation annotation) {
        return io.reactivex.Single.fromCallable(new Callable<List<Annotation>>() {
            @Override
            public List<Annotation> call() {
                List<Annotation> replies = new ArrayList<>();
                for (Annotation candidate : annotations) {
                    for (Annotation parent = candidate.getInReplyTo(); parent != null; parent = parent.getInReplyTo()) {
                        if (parent == annotation) {
                            replies.add(candidate);
                            break;
                        }
                    }
                }
                return replies;
            }
        });
    }

    @Override
    public void appendAnnotationState(@NonNull Annotation annotation, @NonNull com.pspdfkit.annotations.note.AnnotationStateChange change) {
        List<com.pspdfkit.annotations.note.AnnotationStateChange> states = reviewStates.get(annotation);
        if (states == null) {
            states = new CopyOnWriteArrayList<>();
            reviewStates.put(annotation, states);
        }
        states.add(change);
        modified = true;
    }

    @Nullable
    @Override
    public com.pspdfkit.annotations.note.AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation, @Nullable String currentUser) {
        List<com.pspdfkit.annotations.note.AnnotationStateChange> states = reviewStates.get(annotation);
        return states == null || states.isEmpty() ? null : new com.pspdfkit.annotations.note.AnnotationReviewSummary(states, currentUser);
    }

    // ------------------------ AnnotationRectResolver ------------------------

    @Override
    public void addAnnotation(@NonNull Annotation annotation) {
        addAnnotationToPage(annotation);
    }

    /** The annotation goes to its own page; another page given is refused. */
    @Override
    public void addAnnotationToPage(@NonNull Annotation annotation, @Nullable Integer pageIndex) {
        if (pageIndex != null && pageIndex != annotation.getPageIndex()) {
            throw new IllegalArgumentException("The annotation belongs to page " + annotation.getPageIndex() + ", not " + pageIndex + ".");
        }
        addAnnotationToPage(annotation);
    }

    @Override
    public void removeAnnotation(@NonNull Annotation annotation) {
        removeAnnotationFromPage(annotation);
    }

    @Override
    public void updateAnnotation(@NonNull Annotation annotation) {
        notifyAnnotationUpdated(annotation);
    }

    /** The annotation of the page whose name (its unique id) is the given one. */
    @Nullable
    @Override
    public Annotation findAnnotation(int pageIndex, @NonNull String annotationUuid) {
        for (Annotation annotation : getAnnotations(pageIndex)) {
            if (annotationUuid.equals(annotation.getName())) {
                return annotation;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public NativeAnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    /** The annotations live in memory only: there is no engine state to bring up to date. */
    @Override
    public void prepareNativeState() {
    }

    /** The engine stand-in has no page geometry to compute a rect from. */
    @Nullable
    @Override
    public android.graphics.RectF computeAnnotationRect(@NonNull NativeAnnotation nativeAnnotation, @NonNull byte[] propertiesData,
            @NonNull byte[] clearedPropertiesData) {
        return null;
    }

    /** The document is closed: nobody is told of changes any more. */
    @Override
    public void release() {
        listeners.clear();
    }

    /** Whether annotations were added, removed or changed since the last save. */
    @Override
    public boolean isDirty() {
        return modified;
    }

    /** Nothing is cached from the engine, so nothing goes stale. */
    @Override
    public void invalidate() {
    }

    /** The appearance streams of the document's annotations, made on first use. */
    @NonNull
    @Override
    public synchronized AppearanceStreamDocumentGenerator getAnnotationState() {
        if (appearanceStreams == null) {
            appearanceStreams = new AppearanceStreamDocumentGenerator(document);
        }
        return appearanceStreams;
    }

    @NonNull
    @Override
    public NativeResourceManager getResourceManager() {
        return resourceManager;
    }

    @NonNull
    @Override
    public List<Annotation> getAnnotationsByPage(@NonNull Set<Integer> pageIndexes) {
        List<Annotation> result = new ArrayList<>();
        for (Integer pageIndex : pageIndexes) {
            result.addAll(getAnnotations(pageIndex));
        }
        return result;
    }
}
