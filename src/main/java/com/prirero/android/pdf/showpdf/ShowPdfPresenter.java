/*
 * Drives a PDF viewing screen: it turns the per-document flags of a DocumentNavDoc into toolbar
 * and panel state on a ShowPdfContract.View, toggles the grid, search and edit panels in answer to
 * user actions, and reacts to PSPDFKit document and annotation-mode events. register must run
 * first, because it creates the annotation loading task and hooks this object up as the listener.
 * Loading the document then creates the task that displays annotations and starts loading the
 * stored annotations document. That document is kept, so a later save can write note and highlight
 * annotations back into it. Panel visibility survives a configuration change through flags that
 * saveConfiguration sets and restoreConfiguration consumes.
 */
package com.prirero.android.pdf.showpdf;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.task.LoadAnnotationDocumentTask;
import com.prirero.android.pdf.task.SaveAnnotationsTask;
import com.prirero.android.pdf.task.ShowAnnotationsTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Implements every listener and callback itself, so all view, document and task events arrive at
 * this one instance, which passes itself to the view and to the tasks.
 */
public class ShowPdfPresenter implements
        DocumentListener,
        AnnotationManager.OnAnnotationCreationModeChangeListener,
        AnnotationManager.OnAnnotationEditingModeChangeListener,
        TextSelectionManager.OnTextSelectionModeChangeListener,
        ShowPdfContract.UserActionsListener,
        LoadAnnotationDocumentTask.LoadAnnotationCallback,
        ShowAnnotationsTask.ShowAnnotationsCallback {

    private ShowPdfContract.View showPdfView;
    private DocumentNavDoc navDocument;
    /**
     * Null until onDocumentLoaded or setPdfDocument runs; unregister and pageContainsText
     * dereference it, so both need one of those first.
     */
    private PdfDocument pdfDocument;
    private TrHelper trHelper = TrHelper.getInstance();
    /**
     * One flag per panel, set by saveConfiguration and cleared by restoreConfiguration, so each
     * panel reopens at most once after recreation.
     */
    private boolean restoreGridView;
    private boolean restoreSearchView;
    private boolean restoreEditView;
    /**
     * Zero-based page index, updated by onPageChanged; pageContainsText reads the text of this
     * page.
     */
    private int currentPagePosition = 0;
    private LoadAnnotationDocumentTask loadAnnotationDocumentTask;
    private ShowAnnotationsTask showAnnotationsTask;
    /**
     * Filled by onAnnotationLoaderSuccess; both showing and saving annotations act on this
     * instance.
     */
    private AnnotationsDocument annotationsDocument;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * Fetched lazily in initAnnotationCreator unless a test injects it first.
     */
    private PSPDFKitPreferences pspdfKitPreferences;


    /**
     * Fails fast with a NullPointerException from checkNotNull when either argument is null;
     * nothing else is touched until register.
     */
    public ShowPdfPresenter(@NonNull ShowPdfContract.View showPdfView, @NonNull DocumentNavDoc navDocument) {
        checkNotNull(showPdfView, "ShowPdfView is NUll!");
        checkNotNull(navDocument, "NavDocument is NULL!");
        this.showPdfView = showPdfView;
        this.navDocument = navDocument;
    }

    @Override
    public void register() {
        // Order matters: setup creates the load task that onDocumentLoaded later runs, and
        // restoreConfiguration comes last, so its hideToolbar call follows loadToolbars adding the
        // toolbar.
        setup();
        registerListeners();
        loadToolbars();
        restoreConfiguration();
    }

    @VisibleForTesting
    public void setup() {
        initTasks();
        initAnnotationCreator();
    }

    @VisibleForTesting
    public void initTasks() {
        loadAnnotationDocumentTask = new LoadAnnotationDocumentTask(this);
    }

    @VisibleForTesting
    public void initAnnotationCreator() {
        // Looked up once; later calls reuse the cached or injected preferences.
        if (pspdfKitPreferences == null) {
           pspdfKitPreferences = PSPDFKitPreferences.get(prireRoApplication);
        }
        // Only fills in the creator when none is stored, so an existing name is kept. This needs
        // an active event with an activated person. First and last names are joined with no
        // separator, e.g. "X" and "Y" give "XY".
        if (!pspdfKitPreferences.isAnnotationCreatorSet()) {
            String firstName = prireRoApplication.getActiveEvent().getActivatedPerson().getFName();
            String lastName = prireRoApplication.getActiveEvent().getActivatedPerson().getLName();
            pspdfKitPreferences.setAnnotationCreator(firstName + lastName);
        }
    }

    @VisibleForTesting
    public void registerListeners() {
        showPdfView.registerDocumentListener(this);
        showPdfView.registerAnnotationCreationModeChangeListener(this);
        showPdfView.registerAnnotationEditingModeChangeListener(this);
        showPdfView.registerTextSelectionModeChangeListener(this);
    }

    @VisibleForTesting
    public void loadToolbars() {
        // Added first; each step below then switches one toolbar item on or off from the nav
        // document's flags.
        showPdfView.addToolbar();
        showOrHideToolbarGrid();
        showOrHideSearch();
        showOrHideSharing();
        showOrHideEdit();
        disableQnA();
        disableVoting();
        setToolbarTitle();
    }

    private void showOrHideToolbarGrid() {
        // Either live feature alone disables the grid, e.g. slides on and voting off still gives
        // disableGrid.
        if (navDocument.isLiveSlidesEnabled() || navDocument.isLiveVotingEnabled()) {
            showPdfView.disableGrid();
        } else {
            showPdfView.enableGrid();
        }
    }

    private void showOrHideSearch() {
        if (navDocument.isTextSearchEnabled()) {
            showPdfView.enableSearch();
        } else {
            showPdfView.disableSearch();
        }
    }

    private void showOrHideSharing() {
        if (navDocument.isFileSharingEnabled()) {
            showPdfView.enableSharing();
        } else {
            showPdfView.disableSharing();
        }
    }

    private void showOrHideEdit() {
        // Edit is offered when any annotation kind is allowed; each loaded annotation's own kind
        // is checked again in its callback.
        if (navDocument.isAnyAnnotationsAllowed()) {
            showPdfView.enableEdit();
        } else {
            showPdfView.disableEdit();
        }
    }

    private void disableQnA() {
        showPdfView.disableQnA();
    }

    private void disableVoting() {
        showPdfView.disableVoting();
    }

    private void setToolbarTitle() {
        showPdfView.setToolbarTitle(navDocument.getTitle());
    }

    @Override
    public void unregister() {
        // Teardown runs only when the document reports no modifications. Otherwise the
        // controllers, toolbar and listeners stay in place, so the save callbacks below still
        // reach this presenter, and each of them calls unregister again.
        if (!pdfDocument.wasModified()) {
            unbindControllers();
            unloadToolbars();
            unregisterListeners();
        }
    }

    @VisibleForTesting
    public void unloadToolbars() {
        showPdfView.removeToolbar();
    }

    @VisibleForTesting
    public void unregisterListeners() {
        showPdfView.unregisterDocumentListener(this);
        showPdfView.unregisterAnnotationCreationModeChangeListener(this);
        showPdfView.unregisterAnnotationEditingModeChangeListener(this);
        showPdfView.unregisterTextSelectionModeChangeListener(this);
    }

    @VisibleForTesting
    public void unbindControllers() {
        showPdfView.unbindAnnotationEditingController();
        showPdfView.unbindAnnotationCreationController();
        showPdfView.unbindTextSelectionController();
    }

    @Override
    public void searchClicked() {
        // The other two panels are closed first, so after this click only search can be open;
        // search itself toggles.
        showPdfView.hideGridView();
        showPdfView.hideEditView();
        if (showPdfView.isSearchViewVisible()) {
            showPdfView.hideSearchView();
        } else {
            showPdfView.showSearchView();
        }
    }

    @Override
    public void gridClicked() {
        showPdfView.hideSearchView();
        showPdfView.hideEditView();
        if (showPdfView.isGridViewVisible()) {
            showPdfView.hideGridView();
        } else {
            showPdfView.showGridView();
        }
    }

    @Override
    public void editClicked() {
        // Unlike search and grid, edit does not toggle: it always opens, hides the toolbar, and
        // offers text highlighting only when the current page has text.
        showPdfView.hideSearchView();
        showPdfView.hideGridView();
        showPdfView.hideToolbar();
        showPdfView.showEditView();
        if (pageContainsText()) {
            showPdfView.enableTextHighlight();
        } else {
            showPdfView.disableTextHighlight();
        }
    }


    @VisibleForTesting
    public boolean pageContainsText() {
        // True when the current page's text is non-empty; a page whose text comes back empty gives
        // false, and editClicked then disables highlighting.
        return pdfDocument.getPageText(currentPagePosition).length() != 0;
    }

    @Override
    public void shareClicked() {
        showPdfView.showShareView(navDocument.getTitle());
    }

    @Override
    public boolean backClicked() {
        // Closes only one panel per press, checked in the order edit, grid, search. It returns
        // true when a panel was closed and false when none was open, leaving the press to the
        // caller.
        if (showPdfView.isEditViewVisible()) {
            showPdfView.hideEditView();
            return true;
        } else if (showPdfView.isGridViewVisible()) {
            showPdfView.hideGridView();
            return true;
        } else if (showPdfView.isSearchViewVisible()) {
            showPdfView.hideSearchView();
            return true;
        }
        return false;
    }

    @Override
    public void saveConfiguration() {
        // The flags are only set here, never cleared, so a flag from an earlier call stays true
        // until restoreConfiguration consumes it.
        if (showPdfView.isGridViewVisible()) {
            restoreGridView = true;
        }
        if (showPdfView.isSearchViewVisible()) {
            restoreSearchView = true;
        }
        if (showPdfView.isEditViewVisible()) {
            restoreEditView = true;
        }
    }

    @VisibleForTesting
    public void restoreConfiguration() {
        // Each flag is reset before its panel is shown, so a second call reopens nothing.
        if (restoreGridView) {
            restoreGridView = false;
            showPdfView.showGridView();
        }
        if (restoreSearchView) {
            restoreSearchView = false;
            showPdfView.showSearchView();
        }
        // Mirrors editClicked by hiding the toolbar before showing the edit view.
        if (restoreEditView) {
            restoreEditView = false;
            showPdfView.hideToolbar();
            showPdfView.showEditView();
        }
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument pdfDocument) {
        // Hands the document to the thumbnail bar, search view and grid, then stores it. The
        // display task is bound to this document and created before the annotation load starts, so
        // it exists by the time onAnnotationLoaderSuccess uses it.
        showPdfView.setThumbnailBarDocument(pdfDocument);
        showPdfView.setModularSearchViewDocument(pdfDocument);
        showPdfView.setThumbnailGridDocument(pdfDocument);
        this.pdfDocument = pdfDocument;
        showAnnotationsTask = new ShowAnnotationsTask(this, pdfDocument);
        loadAnnotations();
    }

    @VisibleForTesting
    public void loadAnnotations() {
        // Needs loadAnnotationDocumentTask from initTasks, via register or
        // setLoadAnnotationDocumentTask, otherwise it is null here.
        loadAnnotationDocumentTask.execute(navDocument);
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable throwable) {
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument pdfDocument, @NonNull DocumentSaveOptions documentSaveOptions) {
        // The result is the flag PSPDFKit uses to decide whether to go on saving: true only when
        // annotations are allowed and the document changed. With annotations allowed but no change
        // it returns false without a message; with none allowed it shows a toast and returns
        // false.
        boolean documentShouldBeSaved = false;
        if (navDocument.isAnyAnnotationsAllowed()) {
            if (pdfDocument.wasModified()) {
                getAllAnnotationsAndStoreThem(pdfDocument);
                documentShouldBeSaved = true;
            }
        } else {
            showPdfView.showToastMessage("Cannot save document, annotations are not allowed!");
        }

        return documentShouldBeSaved;
    }

    private void getAllAnnotationsAndStoreThem(PdfDocument pdfDocument) {
        // Collects only note and highlight annotations, so other types are not written back. The
        // list is delivered on the main thread and handed to a new SaveAnnotationsTask with
        // whatever annotationsDocument holds at that moment.
        Observable<Annotation> annotationObservable = pdfDocument.getAnnotationProvider().getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT));
        annotationObservable
                .cast(Annotation.class)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Annotation>>() {
                    @Override
                    public void accept(List<Annotation> annotations) {
                        new SaveAnnotationsTask(annotations).execute(annotationsDocument);
                    }
                });
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument pdfDocument) {
        // Each of the three save outcomes ends in unregister, whether the save succeeded, failed
        // or was cancelled; unregister still skips teardown while the document reports
        // modifications.
        unregister();
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument pdfDocument, @NonNull Throwable throwable) {
        Timber.w(throwable, "onDocumentSaveFailed");
        unregister();
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument pdfDocument) {
        unregister();
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument pdfDocument, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent motionEvent, @Nullable PointF pointF, @Nullable Annotation annotation) {
        // Outside edit mode a tap toggles the toolbar and the thumbnail bar, and returns false so
        // the click is not treated as handled. In edit mode it returns true and leaves both bars
        // as they are.
        if (!showPdfView.isEditViewVisible()) {
            showOrHideToolbar();
            showOrHideThumbnailBar();
            return false;
        }
        return true;
    }

    @VisibleForTesting
    public void showOrHideToolbar() {
        if (showPdfView.isToolbarVisible()) {
            showPdfView.hideToolbar();
        } else {
            showPdfView.showToolbar();
        }
    }

    @VisibleForTesting
    public void showOrHideThumbnailBar() {
        if (showPdfView.isThumbnailBarVisible()) {
            showPdfView.hideThumbnailBar();
        } else {
            showPdfView.showThumbnailBar();
        }
    }

    @Override
    public boolean onDocumentClick() {
        // Document-level clicks are never handled here.
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument pspdfDocument, @IntRange(from = 0) int pagePosition) {
        // Kept so that editClicked checks the page currently on screen.
        currentPagePosition = pagePosition;
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument pspdfDocument, @IntRange(from = 0) int pageIndex, float scale) {

    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument pdfDocument, int pageIndex) {
    }

    @Override
    public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        // Only creation mode leaves the toolbar as it is on entry; editing and text selection hide
        // it and show the thumbnail bar.
        showPdfView.bindAnnotationCreationController(annotationCreationController);
    }

    @Override
    public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
    }

    @Override
    public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        // Every mode exit unbinds its controller and brings the toolbar back.
        showPdfView.unbindAnnotationCreationController();
        showPdfView.showToolbar();
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        showPdfView.bindAnnotationEditingController(annotationEditingController);
        showPdfView.hideToolbar();
        showPdfView.showThumbnailBar();
    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        showPdfView.unbindAnnotationEditingController();
        showPdfView.showToolbar();
    }

    @Override
    public void onEnterTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        showPdfView.bindTextSelectionController(textSelectionController);
        showPdfView.hideToolbar();
        showPdfView.showThumbnailBar();
    }

    @Override
    public void onExitTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        showPdfView.unbindTextSelectionController();
        showPdfView.showToolbar();
    }

    @Override
    public void onAnnotationLoaderSuccess(AnnotationsDocument annotationsDocument) {
        // The loaded document is stored before it is shown, so a later save writes into the same
        // instance.
        this.annotationsDocument = annotationsDocument;
        showAnnotations();
    }

    @VisibleForTesting
    public void showAnnotations() {
        // showAnnotationsTask comes from onDocumentLoaded, which also starts the load that leads
        // here, so in normal flow it is already set.
        if (navDocument.isAnyAnnotationsAllowed()) {
            showAnnotationsTask.execute(annotationsDocument);
        } else {
            showPdfView.showToastMessage("Annotations not allowed");
        }
    }

    @Override
    public void onAnnotationLoaderError(Throwable throwable) {
        // The message is looked up by key using the nav type string and the nav document's i18n
        // value; the throwable itself is not shown.
        String message = trHelper.findNative("annotations_loading_error", navDocument.getNavType().getNavString(), navDocument.getI18n());
        showPdfView.showToastMessage(message);
    }

    @Override
    public void onHighlightAnnotationLoaded(@NonNull HighlightAnnotation highlightAnnotation) {
        // checkNotNull throws despite the @NonNull annotation. Per-type permission is checked here
        // on top of the any-type check in showAnnotations; a disallowed type produces a toast
        // instead of a view update.
        checkNotNull(highlightAnnotation, "HighlightAnnotation is NULL!");
        if (navDocument.isHighlightAnnotationsAllowed()) {
            showPdfView.notifyAnnotationHasChanged(highlightAnnotation);
        } else {
            showPdfView.showToastMessage("HighlightAnnotations not allowed!");
        }
    }

    @Override
    public void onTextAnnotationLoaded(@NonNull NoteAnnotation noteAnnotation) {
        checkNotNull(noteAnnotation, "NoteAnnotation is NULL!");
        // Same rule as for highlights, applied with the text-annotation permission.
        if (navDocument.isTextAnnotationsAllowed()) {
            showPdfView.notifyAnnotationHasChanged(noteAnnotation);
        } else {
            showPdfView.showToastMessage("TextAnnotations not allowed!");
        }
    }

    @Override
    public void onShowAnnotationsError(String errorMessage) {
        // The task supplies the message; it is shown unchanged.
        showPdfView.showToastMessage(errorMessage);
    }

    /* GETTERS AND SETTERS */

    @VisibleForTesting
    public void setPdfDocument(PdfDocument pdfDocument) {
        // Lets tests supply a document without onDocumentLoaded, which unregister and
        // pageContainsText need.
        this.pdfDocument = pdfDocument;
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        // Replaces the shared TrHelper instance, so onAnnotationLoaderError's lookup can be
        // controlled.
        this.trHelper = trHelper;
    }

    @VisibleForTesting
    public boolean getRestoreGridView() {
        return restoreGridView;
    }

    @VisibleForTesting
    public boolean getRestoreSearchView() {
        return restoreSearchView;
    }

    @VisibleForTesting
    public boolean getRestoreEditView() {
        return restoreEditView;
    }

    @VisibleForTesting
    public void setRestoreGridView(boolean value) {
        // Presets a restore flag, so restoreConfiguration can be exercised without
        // saveConfiguration.
        this.restoreGridView = value;
    }

    @VisibleForTesting
    public void setRestoreSearchView(boolean value) {
        this.restoreSearchView = value;
    }

    @VisibleForTesting
    public void setRestoreEditView(boolean value) {
        this.restoreEditView = value;
    }

    @VisibleForTesting
    public void setLoadAnnotationDocumentTask(LoadAnnotationDocumentTask loadAnnotationDocumentTask) {
        // Stands in for initTasks when register is bypassed, so that loadAnnotations has a task to
        // run.
        this.loadAnnotationDocumentTask = loadAnnotationDocumentTask;
    }

    @VisibleForTesting
    public void setShowAnnotationsTask(ShowAnnotationsTask showAnnotationsTask) {
        // Supplies the display task that onDocumentLoaded would otherwise create.
        this.showAnnotationsTask = showAnnotationsTask;
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        // Replaces the application instance that initAnnotationCreator reads the preferences and
        // the activated person from.
        this.prireRoApplication = prireRoApplication;
    }

    @VisibleForTesting
    public void setPspdfKitPreferences(PSPDFKitPreferences pspdfKitPreferences) {
        // Injected preferences skip the lazy lookup in initAnnotationCreator.
        this.pspdfKitPreferences = pspdfKitPreferences;
    }

    @VisibleForTesting
    public LoadAnnotationDocumentTask getLoadAnnotationDocumentTask() {
        return loadAnnotationDocumentTask;
    }

    @VisibleForTesting
    public void setAnnotationsDocument(AnnotationsDocument annotationsDocument) {
        // Sets the target that showAnnotations and the save path use without going through
        // onAnnotationLoaderSuccess.
        this.annotationsDocument = annotationsDocument;
    }
}
