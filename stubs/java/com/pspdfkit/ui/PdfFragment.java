// Stand-in for the PDF viewer SDK's fragment (not served): a plain stand-in of a renderer, called members only.
package com.pspdfkit.ui;

import java.io.IOException;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows a PDF document: reads it from the source set with {@link #setCustomPdfSource}, lays its
 * pages out in a {@link DocumentView} and tells the document listeners about loading, page changes,
 * zoom and taps. Annotation modes are entered only when the licence allows annotation editing,
 * which the licence stand-in never does.
 */
public class PdfFragment extends Fragment implements com.pspdfkit.framework.AnnotationModeController {
    private static final String TAG = "PSPDFKit.PdfFragment";
    static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";

    @Nullable private DocumentSource documentSource;
    @Nullable private PdfDocument document;
    @Nullable private DocumentView documentView;
    @Nullable private PdfConfiguration configuration;
    private final EventBus eventBus = new EventBus();
    @Nullable private com.pspdfkit.annotations.defaults.AnnotationDefaultsManager annotationDefaults;
    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final List<PdfDrawableProvider> drawableProviders = new CopyOnWriteArrayList<>();
    private final List<AnnotationManager.OnAnnotationCreationModeChangeListener> creationModeListeners =
            new CopyOnWriteArrayList<>();
    private final List<AnnotationManager.OnAnnotationEditingModeChangeListener> editingModeListeners =
            new CopyOnWriteArrayList<>();
    private final List<TextSelectionManager.OnTextSelectionModeChangeListener> textSelectionModeListeners =
            new CopyOnWriteArrayList<>();
    private final List<AnnotationProvider.OnAnnotationUpdatedListener> annotationUpdatedListeners =
            new CopyOnWriteArrayList<>();
    private int pendingPageIndex;
    private boolean loading;
    private static final String ANNOTATION_EDITOR_TAG = "PSPDFKit.AnnotationEditor";
    /** Records the note editor's changes. */
    private final com.pspdfkit.framework.AnnotationCopyConfig annotationHistory = new com.pspdfkit.framework.AnnotationCopyConfig();
    @Nullable private io.reactivex.disposables.Disposable editorCommands;
    /** The controller of the annotation creation mode while the mode is on. */
    @Nullable private com.pspdfkit.framework.AnnotationCreationModeController creationController;

    public PdfFragment() {
    }

    /** The document to show: read through the data provider, opened with the password. */
    public void setCustomPdfSource(@NonNull DataProvider dataProvider, @Nullable String password) {
        documentSource = new DocumentSource(dataProvider, password, null);
    }

    /** The defaults of new annotations, per tool. */
    @NonNull
    public synchronized com.pspdfkit.annotations.defaults.AnnotationDefaultsManager getAnnotationDefaults() {
        if (annotationDefaults == null) {
            annotationDefaults = new com.pspdfkit.framework.AnnotationDefaultsRegistry(requireContext().getApplicationContext());
        }
        return annotationDefaults;
    }

    /** The user's annotation preferences: the author name, and each tool's colour and note icon. */
    @NonNull
    public com.pspdfkit.annotations.defaults.AnnotationPreferencesManager getAnnotationPreferences() {
        return new com.pspdfkit.framework.AnnotationPreferencesRegistry(requireContext().getApplicationContext(), getAnnotationDefaults());
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        if (configuration == null) {
            Bundle args = getArguments();
            PdfConfiguration fromArgs = args == null ? null : (PdfConfiguration) args.getParcelable(ARG_CONFIGURATION);
            configuration = fromArgs != null ? fromArgs : new PdfConfiguration.Builder().build();
        }
        return configuration;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @Nullable
    public View getDocumentView() {
        return documentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.setAppContext(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        documentView = new DocumentView(getContext());
        // Grey around the pages, so their paper stands out.
        documentView.setBackgroundColor(android.graphics.Color.rgb(0xEF, 0xEF, 0xEF));
        documentView.addListener(new DocumentView.DocumentViewListener() {
            @Override
            public void onPageChanged(int pageIndex) {
                notifyPageChanged(pageIndex);
            }

            @Override
            public void onZoomChanged(int pageIndex, float zoomScale) {
                if (document != null) {
                    for (DocumentListener listener : documentListeners) {
                        listener.onDocumentZoomed(document, pageIndex, zoomScale);
                    }
                }
            }

            @Override
            public void onPageTap(int pageIndex, @NonNull MotionEvent event) {
                if (document == null) {
                    return;
                }
                Annotation tapped = findAnnotationAt(pageIndex, event);
                for (DocumentListener listener : documentListeners) {
                    if (listener.onPageClick(document, pageIndex, event, new PointF(event.getX(), event.getY()), tapped)) {
                        return;
                    }
                }
                // A tapped note opens the note editor.
                if (tapped instanceof com.pspdfkit.annotations.NoteAnnotation) {
                    eventBus.post(new com.pspdfkit.events.Commands.ShowAnnotationEditor(tapped, false));
                    return;
                }
                for (DocumentListener listener : documentListeners) {
                    if (listener.onDocumentClick()) {
                        return;
                    }
                }
            }
        });
        editorCommands = eventBus.eventsWithTypeMainThread(com.pspdfkit.events.Commands.ShowAnnotationEditor.class)
                .subscribe(new io.reactivex.functions.Consumer<com.pspdfkit.events.Commands.ShowAnnotationEditor>() {
                    @Override
                    public void accept(com.pspdfkit.events.Commands.ShowAnnotationEditor command) {
                        showAnnotationEditor(command.annotation);
                    }
                });
        for (PdfDrawableProvider provider : drawableProviders) {
            documentView.addDrawableProvider(provider);
        }
        if (document != null) {
            // A view made again (after the fragment was detached) shows the document already read.
            documentView.setDocument(document, getConfiguration(), eventBus);
            documentView.goToPage(pendingPageIndex, false);
        }
        root.addView(documentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (document == null && !loading) {
            loading = true;
            // The document is read after the callers of onStart have registered their listeners.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadDocument();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (documentView != null && document != null) {
            pendingPageIndex = documentView.getPage();
        }
        documentView = null;
        if (editorCommands != null) {
            editorCommands.dispose();
            editorCommands = null;
        }
        super.onDestroyView();
    }

    /** The topmost annotation of the page under the tap, or null. */
    @Nullable
    private Annotation findAnnotationAt(int pageIndex, @NonNull MotionEvent event) {
        Matrix pageToView = new Matrix();
        Matrix viewToPage = new Matrix();
        if (document == null || !getPageToViewTransformation(pageIndex, pageToView) || !pageToView.invert(viewToPage)) {
            return null;
        }
        float[] point = {event.getX(), event.getY()};
        viewToPage.mapPoints(point);
        List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(pageIndex);
        for (int i = annotations.size() - 1; i >= 0; i--) {
            RectF box = annotations.get(i).getBoundingBox();
            box.sort();
            if (box.contains(point[0], point[1])) {
                return annotations.get(i);
            }
        }
        return null;
    }

    /**
     * Shows the note editor for the annotation, in the dialog tagged "PSPDFKit.AnnotationEditor"; what it lets
     * the user change is up to the licence.
     */
    private void showAnnotationEditor(@NonNull Annotation annotation) {
        android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        com.pspdfkit.framework.NoteEditorBaseFragment editor = (com.pspdfkit.framework.NoteEditorBaseFragment)
                fragmentManager.findFragmentByTag(ANNOTATION_EDITOR_TAG);
        boolean shown = editor != null;
        if (!shown) {
            editor = new com.pspdfkit.framework.NoteEditorFragment();
        }
        editor.attach(this, annotationHistory);
        editor.setAnnotation(annotation);
        if (!shown) {
            editor.show(fragmentManager, ANNOTATION_EDITOR_TAG);
        }
    }

    @Override
    public void onStop() {
        saveIfModified();
        super.onStop();
    }

    /**
     * Saves the changed document with the SDK's document saver: it asks the document listeners
     * whether to save, saves and tells them how it went.
     */
    @SuppressWarnings("unchecked")
    private void saveIfModified() {
        if (document == null || !document.wasModified()) {
            return;
        }
        com.pspdfkit.framework.DocumentSaver.DocumentSaveListener stages = new com.pspdfkit.framework.DocumentSaver.DocumentSaveListener() {
            @Override
            public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions options) {
                boolean save = true;
                for (DocumentListener listener : documentListeners) {
                    save &= listener.onDocumentSave(document, options);
                }
                return save;
            }

            @Override
            public void onDocumentSaveCancelled(@NonNull PdfDocument document) {
                for (DocumentListener listener : documentListeners) {
                    listener.onDocumentSaveCancelled(document);
                }
            }

            @Override
            public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable throwable) {
                for (DocumentListener listener : documentListeners) {
                    listener.onDocumentSaveFailed(document, throwable);
                }
            }

            @Override
            public void onDocumentSaved(@NonNull PdfDocument document) {
                for (DocumentListener listener : documentListeners) {
                    listener.onDocumentSaved(document);
                }
            }
        };
        com.pspdfkit.framework.DocumentSaver saver = new com.pspdfkit.framework.DocumentSaver(document, null, stages);
        io.reactivex.Maybe.fromCallable(new com.pspdfkit.framework.DocumentSaver.SaveOptionsSupplier(saver))
                .filter(new com.pspdfkit.framework.DocumentSaver.SaveGate(saver))
                .flatMapSingle(new com.pspdfkit.framework.DocumentSaver.SaveTargetSelector(saver))
                .subscribe(new com.pspdfkit.framework.DocumentSaver.SaveResultHandler(saver), new com.pspdfkit.framework.DocumentSaver.SaveErrorHandler(saver));
    }

    private void loadDocument() {
        loading = false;
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (documentSource == null) {
            notifyLoadFailed(new IllegalStateException("No document source was set."));
            return;
        }
        try {
            document = PdfDocument.openDocument(context, documentSource);
        } catch (Exception e) {
            Log.w(TAG, "Could not open the document", e);
            notifyLoadFailed(e);
            return;
        }
        if (com.pspdfkit.framework.ThemeConfigurations.formSelectionTheme == null && getContext() != null) {
            // The viewer reads its theme before it shows any page.
            com.pspdfkit.framework.ConfigurationUtils.parseThemeConfigurations(getContext());
        }
        if (documentView != null) {
            documentView.setDocument(document, getConfiguration(), eventBus);
        }
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentLoaded(document);
        }
        int page = Math.max(0, Math.min(pendingPageIndex, document.getPageCount() - 1));
        // Moving the view to another page tells the listeners itself; the first page is told here.
        boolean viewTells = documentView != null && page != documentView.getPage();
        if (documentView != null) {
            documentView.goToPage(page, false);
        }
        if (!viewTells) {
            notifyPageChanged(page);
        }
    }

    private void notifyLoadFailed(Throwable throwable) {
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentLoadFailed(throwable);
        }
    }

    private void notifyPageChanged(int pageIndex) {
        if (document == null) {
            return;
        }
        for (DocumentListener listener : documentListeners) {
            listener.onPageChanged(document, pageIndex);
        }
    }

    public void addDocumentListener(@NonNull DocumentListener listener) {
        if (!documentListeners.contains(listener)) {
            documentListeners.add(listener);
        }
    }

    public void removeDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    /** The page shown, or the page that will be shown once the document is loaded. */
    public int getPageIndex() {
        return documentView != null && document != null ? documentView.getPage() : pendingPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        setPageIndex(pageIndex, false);
    }

    public void setPageIndex(int pageIndex, boolean animated) {
        if (document == null || documentView == null) {
            pendingPageIndex = pageIndex;
            return;
        }
        if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex + ", the document has "
                    + document.getPageCount() + " pages.");
        }
        documentView.goToPage(pageIndex, animated);
    }

    /** Brings the PDF rect of a page into view. */
    public void scrollTo(@NonNull RectF pdfRect, int pageIndex, long durationMs, boolean zoom) {
        // In this stub durationMs and zoom are ignored and the rect is brought into view at once;
        // the SDK's fragment animates the scroll over durationMs and, when zoom is true, also
        // zooms onto the rect.
        if (documentView != null && document != null) {
            documentView.scrollToRect(pdfRect, pageIndex);
        }
    }

    public float getZoomScale(int pageIndex) {
        return documentView != null ? documentView.getZoomScale(pageIndex) : 1f;
    }

    /** The matrix from the page's PDF points to the fragment's view; false when the page is not laid out. */
    public boolean getPageToViewTransformation(int pageIndex, @NonNull Matrix out) {
        if (documentView == null || documentView.getPageLayout(pageIndex) == null) {
            return false;
        }
        documentView.getPageMatrix(pageIndex, out, true);
        return true;
    }

    public void registerDrawableProvider(@NonNull PdfDrawableProvider provider) {
        if (!drawableProviders.contains(provider)) {
            drawableProviders.add(provider);
            if (documentView != null) {
                documentView.addDrawableProvider(provider);
            }
        }
    }

    public void unregisterDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
        if (documentView != null) {
            documentView.removeDrawableProvider(provider);
        }
    }

    /** Redraws the annotation's page and tells the annotation listeners that it changed. */
    public void notifyAnnotationHasChanged(@NonNull Annotation annotation) {
        if (documentView != null && documentView.getPageLayout(annotation.getPageIndex()) != null) {
            documentView.getPageLayout(annotation.getPageIndex()).onAnnotationsUpdated();
        }
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    /**
     * Annotation creation needs the annotation editing licence feature; without it nothing happens.
     * The mode starts with the tool used last (no tool at first).
     */
    public void enterAnnotationCreationMode() {
        if (!Analytics.getReviewStore().isAnnotationEditingAllowed(getConfiguration())) {
            Log.w(TAG, "Annotation creation is not allowed: the licence does not include annotation editing.");
            return;
        }
        enterCreationMode(creationController != null ? creationController.getActiveAnnotationTool()
                : com.pspdfkit.ui.special_mode.controller.AnnotationTool.NONE);
    }

    /**
     * Gives the pages the tool's creation mode and tells the creation mode listeners that the mode
     * was entered, or changed when it was on already.
     */
    private void enterCreationMode(@NonNull com.pspdfkit.ui.special_mode.controller.AnnotationTool tool) {
        if (documentView == null || document == null) {
            Log.w(TAG, "Annotation creation needs a document on screen.");
            return;
        }
        boolean entering = creationController == null;
        com.pspdfkit.framework.AnnotationCreationModeController controller = entering
                ? new com.pspdfkit.framework.AnnotationCreationModeController(requireContext(), this,
                        new com.pspdfkit.framework.AnnotationEventDispatcher(), annotationHistory)
                : creationController;
        if (!documentView.enterAnnotationCreationMode(controller, tool)) {
            Log.w(TAG, "There is no annotation creation mode for the " + tool + " tool.");
            return;
        }
        creationController = controller;
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            if (entering) {
                listener.onEnterAnnotationCreationMode(controller);
            } else {
                listener.onChangeAnnotationCreationMode(controller);
            }
        }
    }

    /** Adds the annotation to its page; the runnable runs once it is added, and a selected annotation is then edited. */
    public void addAnnotationToPage(@NonNull com.pspdfkit.annotations.Annotation annotation, boolean selectAnnotation,
                                    @Nullable Runnable onAnnotationAdded) {
        if (document == null) {
            return;
        }
        document.getAnnotationProvider().addAnnotationToPage(annotation);
        if (onAnnotationAdded != null) {
            onAnnotationAdded.run();
        }
        if (selectAnnotation) {
            enterAnnotationEditingMode(annotation);
        }
    }

    /** Editing an annotation needs the annotation editing licence feature; without it nothing happens. */
    public void enterAnnotationEditingMode(@NonNull com.pspdfkit.annotations.Annotation annotation) {
        if (!Analytics.getReviewStore().isAnnotationEditingAllowed(getConfiguration())) {
            Log.w(TAG, "Annotation editing is not allowed: the licence does not include annotation editing.");
            return;
        }
        Log.w(TAG, "Annotation editing mode is not available in this viewer.");
    }

    /**
     * Creation with a given tool needs the same licence feature as {@link #enterAnnotationCreationMode()},
     * and the configuration must let the tool be used.
     */
    @Override
    public void enterAnnotationCreationMode(@NonNull com.pspdfkit.ui.special_mode.controller.AnnotationTool tool) {
        if (!Analytics.getReviewStore().canUseAnnotationTool(getConfiguration(), tool)) {
            Log.w(TAG, "The " + tool + " tool is not allowed: the licence does not include annotation editing,"
                    + " or the configuration leaves the tool out.");
            return;
        }
        enterCreationMode(tool);
    }

    /** Leaves the annotation creation mode (none can be active without the licence). */
    @Override
    public void exitCurrentlyActiveMode() {
        com.pspdfkit.framework.AnnotationCreationModeController controller = creationController;
        if (controller == null) {
            return;
        }
        creationController = null;
        if (documentView != null) {
            documentView.exitAnnotationCreationMode();
        }
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onExitAnnotationCreationMode(controller);
        }
    }

    public void addOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.add(listener);
    }

    public void removeOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.remove(listener);
    }

    /**
     * This stub never enters annotation editing mode, so the listeners kept here are never called;
     * the SDK's fragment calls them when its editing mode starts, changes and ends.
     */
    public void addOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.add(listener);
    }

    public void removeOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.remove(listener);
    }

    /**
     * This stub never enters text selection mode, so these listeners are kept but never called;
     * the SDK's fragment calls them when text selection starts and ends.
     */
    public void addOnTextSelectionModeChangeListener(
            @NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        textSelectionModeListeners.add(listener);
    }

    public void removeOnTextSelectionModeChangeListener(
            @NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        textSelectionModeListeners.remove(listener);
    }

    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.add(listener);
    }

    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.remove(listener);
    }
}
