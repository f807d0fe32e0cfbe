/*
 * Acts as the presenter between a live-slides PDF view and its navigation document. register()
 * builds the polling and annotation-loading tasks, sets the annotation author name, subscribes
 * this object to the view's document, annotation and text-selection events, and sets the toolbar
 * buttons from the nav document's flags. The polling task reports a live page index through
 * onLivePageChanged, and onPageChanged keeps the reader from paging past it. After the PDF loads,
 * stored annotations are fetched and drawn. On save, note and highlight annotations are gathered
 * and passed to a save task, and teardown is held back until a save outcome arrives. register()
 * must run before startPageMonitoring or onDocumentLoaded, because both use tasks that only
 * setup() creates.
 */
package com.prirero.android.pdf.liveslides;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;

import com.google.common.base.Preconditions;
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
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.models.navdocsections.ActionBarButtonData;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.task.LiveSlidesUpdatesTask;
import com.prirero.android.pdf.task.LoadAnnotationDocumentTask;
import com.prirero.android.pdf.task.SaveAnnotationsTask;
import com.prirero.android.pdf.task.ShowAnnotationsTask;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

/**
 * Receives callbacks from the PDF view, from the polling task and from the two annotation tasks,
 * and drives the view only through the LiveSlidesContract.View interface.
 */
public class LiveSlidesPresenter implements DocumentListener,
		AnnotationManager.OnAnnotationCreationModeChangeListener,
		AnnotationManager.OnAnnotationEditingModeChangeListener,
		TextSelectionManager.OnTextSelectionModeChangeListener,
		LiveSlidesContract.UserActionsListener,
		LiveSlidesUpdatesTask.LiveSlidesListener,
		LoadAnnotationDocumentTask.LoadAnnotationCallback,
		ShowAnnotationsTask.ShowAnnotationsCallback {
	
	private static final String TAG = LiveSlidesPresenter.class.getSimpleName();
	
	/**
	 * Index shown when no document is loaded or the live page is out of range, and the starting
	 * value of both page trackers.
	 */
	private static final int START_PAGE = 0;
	
	private LiveSlidesContract.View liveSlidesView;
	
	private PdfDocument pdfDocument;
	
	private PSPDFKitPreferences pspdfKitPreferences;
	
	private DocumentNavDoc navDocument;
	
	private AnnotationsDocument annotationsDocument;
	
	/**
	 * Null until setup() runs; stopPageMonitoring checks for null, but startPageMonitoring does
	 * not.
	 */
	private LiveSlidesUpdatesTask liveSlidesUpdatesTask;
	
	private LoadAnnotationDocumentTask loadAnnotationDocumentTask;
	
	/**
	 * Created only in onDocumentLoaded and bound to that document, so showing annotations depends
	 * on a document having loaded first.
	 */
	private ShowAnnotationsTask showAnnotationsTask;
	
	private TrHelper trHelper = TrHelper.getInstance();
	
	private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
	
	/**
	 * Last page index pushed by the live updates task; onPageChanged uses it as the highest page
	 * the reader may stay on.
	 */
	private int targetPage = START_PAGE;
	
	/**
	 * Page the view last reported, after any clamping to targetPage in onPageChanged.
	 */
	private int currentPage = START_PAGE;
	
	/**
	 * Set by saveConfiguration when the edit view is open, and used once by restoreConfiguration
	 * during the next register().
	 */
	private boolean restoreEditView;
	
	public LiveSlidesPresenter(@NonNull LiveSlidesContract.View liveSlidesView,
							   @NonNull DocumentNavDoc navDocument) {
		
		this.liveSlidesView = Preconditions.checkNotNull(liveSlidesView, "LiveSlidesView is NUll!");
		this.navDocument = Preconditions.checkNotNull(navDocument, "LegacyNavDocument is NULL!");
	}
	
	/**
	 * Order matters: setup creates the tasks that listener callbacks such as onDocumentLoaded use,
	 * so it runs before the listeners are registered. restoreConfiguration runs last so a reopened
	 * edit view appears after the toolbar exists.
	 */
	@Override
	public void register() {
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
	
	/**
	 * The updates task polls at the configured refresh interval and reports back through this
	 * presenter's LiveSlidesListener methods.
	 */
	private void initTasks() {
		LiveSlidesSettings liveSlidesSettings = navDocument.getLiveSlidesSettings();
		liveSlidesUpdatesTask = new LiveSlidesUpdatesTask(liveSlidesSettings.getRefreshInterval(),
				this,
				navDocument);
		
		loadAnnotationDocumentTask = new LoadAnnotationDocumentTask(this);
	}
	
	/**
	 * Preferences are fetched only when none were injected, so a test-set instance is kept. The
	 * creator name is only written when none is set yet, and is first and last name joined with no
	 * separator, e.g. "Ann" and "Lee" give "AnnLee".
	 */
	private void initAnnotationCreator() {
		if (pspdfKitPreferences == null) {
			pspdfKitPreferences = PSPDFKitPreferences.get(prireRoApplication);
		}
		
		if (!pspdfKitPreferences.isAnnotationCreatorSet()) {
			String firstName = prireRoApplication.getActiveEvent().getActivatedPerson().getFName();
			String lastName = prireRoApplication.getActiveEvent().getActivatedPerson().getLName();
			pspdfKitPreferences.setAnnotationCreator(firstName + lastName);
		}
	}
	
	@VisibleForTesting
	public void registerListeners() {
		liveSlidesView.registerDocumentListener(this);
		liveSlidesView.registerAnnotationCreationModeChangeListener(this);
		liveSlidesView.registerAnnotationEditingModeChangeListener(this);
		liveSlidesView.registerTextSelectionModeChangeListener(this);
	}
	
	/**
	 * Search, grid and sharing are always turned off; edit, voting and Q&A follow the nav
	 * document.
	 */
	@VisibleForTesting
	public void loadToolbars() {
		liveSlidesView.addToolbar();
		hideSearch();
		hideGrid();
		hideShare();
		showOrHideEdit();
		showOrHideVoting();
		showOrHideQnA();
		setToolbarTitle();
	}
	
	private void setToolbarTitle() {
		liveSlidesView.setToolbarTitle(navDocument.getTitle());
	}
	
	private void hideSearch() {
		liveSlidesView.disableSearch();
	}
	
	private void hideGrid() {
		liveSlidesView.disableGrid();
	}
	
	private void hideShare() {
		liveSlidesView.disableSharing();
	}
	
	private void showOrHideEdit() {
		if (navDocument.isAnyAnnotationsAllowed()) {
			liveSlidesView.enableEdit();
		} else {
			liveSlidesView.disableEdit();
		}
	}
	
	private void showOrHideVoting() {
		if (navDocument.isLiveVotingEnabled()) {
			liveSlidesView.enableVoting();
		} else {
			liveSlidesView.disableVoting();
		}
	}
	
	/**
	 * Q&A is enabled when at least one action bar button reports valid; an empty button list
	 * disables it. showQnAScreen uses the same first-valid rule.
	 */
	private void showOrHideQnA() {
		List<ActionBarButtonData> actionBarButtonsData = navDocument.getActionBarButtons();
		boolean isValidButton = false;
		
		for (ActionBarButtonData actionBarButtonData : actionBarButtonsData) {
			if (actionBarButtonData.isValid()) {
				isValidButton = true;
				break;
			}
		}
		
		if (isValidButton) {
			liveSlidesView.enableQnA();
		} else {
			liveSlidesView.disableQnA();
		}
	}
	
	/**
	 * Teardown only happens when no document is loaded or it has no unsaved changes. Otherwise
	 * listeners stay registered so the save callbacks still reach this presenter, and each of
	 * those callbacks calls unregister again.
	 */
	@Override
	public void unregister() {
		if (pdfDocument == null || !pdfDocument.wasModified()) {
			unbindControllers();
			unloadToolbars();
			unregisterListeners();
		}
	}
	
	@VisibleForTesting
	public void unloadToolbars() {
		liveSlidesView.removeToolbar();
	}
	
	@VisibleForTesting
	public void unbindControllers() {
		liveSlidesView.unbindAnnotationEditingController();
		liveSlidesView.unbindAnnotationCreationController();
		liveSlidesView.unbindTextSelectionController();
	}
	
	@VisibleForTesting
	public void unregisterListeners() {
		liveSlidesView.unregisterDocumentListener(this);
		liveSlidesView.unregisterAnnotationCreationModeChangeListener(this);
		liveSlidesView.unregisterAnnotationEditingModeChangeListener(this);
		liveSlidesView.unregisterTextSelectionModeChangeListener(this);
	}
	
	/**
	 * Uses liveSlidesUpdatesTask, which only setup creates, so this call must follow register.
	 */
	@Override
	public void startPageMonitoring() {
		LiveSlidesSettings liveSlidesSettings = navDocument.getLiveSlidesSettings();
		liveSlidesUpdatesTask.execute(liveSlidesSettings.getLiveSlidesUrl());
	}
	
	@Override
	public void stopPageMonitoring() {
		if (liveSlidesUpdatesTask != null) {
			liveSlidesUpdatesTask.cancel(true);
		}
	}
	
	@Override
	public void editClicked() {
		liveSlidesView.hideToolbar();
		liveSlidesView.showEditView();
	}
	
	@Override
	public void votingClicked() {
		showVotingScreen();
	}
	
	@Override
	public void questionAndAnswerClicked() {
		showQnAScreen();
	}
	
	/**
	 * Returns true only when it closed the edit view, so the caller handles back presses in every
	 * other case.
	 */
	@Override
	public boolean backClicked() {
		boolean consumed = false;
		if (liveSlidesView.isEditViewVisible()) {
			liveSlidesView.hideEditView();
			consumed = true;
		}
		return consumed;
	}
	
	/**
	 * Only ever sets the flag to true; restoreConfiguration is what clears it.
	 */
	@Override
	public void saveConfiguration() {
		if (liveSlidesView.isEditViewVisible()) {
			restoreEditView = true;
		}
	}
	
	@VisibleForTesting
	public void restoreConfiguration() {
		// Cleared before showing so the edit view is restored only once per saved state.
		if (restoreEditView) {
			restoreEditView = false;
			liveSlidesView.showEditView();
		}
	}
	
	//Navigation
	
	@Override
	public void onLivePageChanged(int targetPage) {
		// Example with 10 pages and currentPage 4: target 5 shows page 5 through the next-page
		// check. Target 3 matches both the previous-page and ahead checks, so showPage(3) is
		// issued twice. Target 8 matches none, so the view stays on 4, though the reader may then
		// page forward up to 8. Target 10 fails isPageAvailable, so page 0 is shown.
		this.targetPage = targetPage;
		if (pdfDocument != null && isPageAvailable()) {
			showTargetPageIfCurrentIsPrevious();
			showTargetPageIfCurrentIsNext();
			showTargetPageIfCurrentIsAhead();
		} else {
			liveSlidesView.showPage(START_PAGE);
		}
	}
	
	/**
	 * Checks only the upper bound: with 10 pages, targets 0 through 9 pass.
	 */
	private boolean isPageAvailable() {
		return targetPage < pdfDocument.getPageCount();
	}
	
	private void showTargetPageIfCurrentIsPrevious() {
		if (targetPage == currentPage - 1) {
			liveSlidesView.showPage(targetPage);
		}
	}
	
	private void showTargetPageIfCurrentIsNext() {
		if (targetPage == currentPage + 1) {
			liveSlidesView.showPage(targetPage);
		}
	}
	
	private void showTargetPageIfCurrentIsAhead() {
		if (currentPage > targetPage) {
			liveSlidesView.showPage(targetPage);
		}
	}
	
	@Override
	public void onLivePageVotingRequested() {
		// Live voting is blocked while the edit view is open and a toast is shown instead.
		if (!liveSlidesView.isEditViewVisible()) {
			showVotingScreen();
		} else {
			liveSlidesView.showToastMessage("Cannot start live voting while editing document");
		}
	}
	
	/**
	 * Sets the live slides settings and the default session id on the object returned by the live
	 * voting settings, then hands it to the view.
	 */
	private void showVotingScreen() {
		VoteCommentNavDoc voteCommentNavDoc =
				navDocument.getLiveVotingSettings().getVoteCommentNavDoc();
		voteCommentNavDoc.setLiveSlidesVotingSettings(navDocument.getLiveSlidesSettings());
		voteCommentNavDoc.setInteractiveSessionDocId(navDocument.getLiveVotingSettings()
				.getDefaultSessionId());
		liveSlidesView.showVotingFragment(voteCommentNavDoc);
	}
	
	private void showQnAScreen() {
		List<ActionBarButtonData> actionBarButtonsData = navDocument.getActionBarButtons();
		// Runs the navigation events of the first valid button only.
		for (ActionBarButtonData actionBarButtonData : actionBarButtonsData) {
			if (actionBarButtonData.isValid()) {
				liveSlidesView.executeNavEvents(actionBarButtonData.getNavEventSpecs());
				break;
			}
		}
	}
	
	//DocumentListener implementation
	
	@Override
	public void onDocumentLoaded(@NonNull PdfDocument pspdfDocument) {
		// The show task must exist before loading starts, because the loader's success callback
		// hands its result to showAnnotationsTask.
		pdfDocument = pspdfDocument;
		showAnnotationsTask = new ShowAnnotationsTask(this, pspdfDocument);
		loadAnnotations();
	}
	
	private void loadAnnotations() {
		loadAnnotationDocumentTask.execute(navDocument);
	}
	
	@Override
	public void onDocumentLoadFailed(@NonNull Throwable throwable) {
	
	}
	
	@Override
	public boolean onDocumentSave(@NonNull PdfDocument pdfDocument,
								  @NonNull DocumentSaveOptions documentSaveOptions) {
		
		// Returns true only when annotations are allowed and the document was modified. The
		// annotations are collected through an observable and delivered on the main thread, so the
		// save task may start after this method has returned.
		boolean documentShouldBeSaved = false;
		
		if (navDocument.isAnyAnnotationsAllowed()) {
			if (pdfDocument.wasModified()) {
				getAllAnnotationsAndStoreThem(pdfDocument);
				documentShouldBeSaved = true;
			}
		} else {
			liveSlidesView.showToastMessage("Cannot save document, annotations are not allowed!");
		}
		
		return documentShouldBeSaved;
	}
	
	private void getAllAnnotationsAndStoreThem(PdfDocument pdfDocument) {
		// Only NOTE and HIGHLIGHT annotations are collected; other annotation types are not passed
		// to the save task.
		Observable<Annotation> annotationObservable = pdfDocument.getAnnotationProvider()
				.getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT));
		
		// toList gathers every emitted annotation into one list, so a single save task receives
		// all of them; a document without such annotations yields an empty list. The target is
		// annotationsDocument, which stays null unless the loader has succeeded.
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
		// Each save outcome calls unregister, which finishes the teardown that unregister held
		// back while changes were pending.
		unregister();
	}
	
	@Override
	public void onDocumentSaveFailed(@NonNull PdfDocument pdfDocument,
			@NonNull Throwable throwable) {
		
		Timber.w(throwable, "onDocumentSaveFailed");
		unregister();
	}
	
	@Override
	public void onDocumentSaveCancelled(PdfDocument pdfDocument) {
		unregister();
	}
	
	@Override
	public boolean onPageClick(@NonNull PdfDocument pdfDocument,
							   @IntRange(from = 0) int pageIndex,
							   @Nullable MotionEvent motionEvent,
							   @Nullable PointF pointF,
							   @Nullable Annotation annotation) {
		
		// While the edit view is open the click is consumed and the toolbar is left alone;
		// otherwise the toolbar is toggled and false is returned so the click is not consumed.
		boolean consumed = false;
		
		if (!liveSlidesView.isEditViewVisible()) {
			showOrHideToolbar();
		} else {
			consumed = true;
		}
		
		return consumed;
	}
	
	private void showOrHideToolbar() {
		if (liveSlidesView.isToolbarVisible()) {
			liveSlidesView.hideToolbar();
		} else {
			liveSlidesView.showToolbar();
		}
	}
	
	@Override
	public boolean onDocumentClick() {
		return false;
	}
	
	@Override
	public void onPageChanged(@NonNull PdfDocument pspdfDocument,
							  @IntRange(from = 0) int pageIndex) {
		
		// Keeps the reader at or before the live page. With targetPage 3, swiping to 4 jumps back
		// to 3 and records 3, while moving back to 1 is allowed and records 1.
		if (pageIndex > targetPage) {
			liveSlidesView.showPage(targetPage);
			currentPage = targetPage;
		} else {
			currentPage = pageIndex;
		}
	}

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument pdfDocument, @IntRange(from = 0) int pageIndex, float scale) {

    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument pdfDocument, int pageIndex) {

    }

	//AnnotationCreationListener implementation

	@Override
	public void onEnterAnnotationCreationMode(
			@NonNull final AnnotationCreationController annotationCreationController) {

		// Unlike editing and text selection, entering creation mode does not hide the toolbar, but
		// leaving it still shows the toolbar.
		liveSlidesView.bindAnnotationCreationController(annotationCreationController);
	}
	
	@Override
	public void onChangeAnnotationCreationMode(
			@NonNull AnnotationCreationController annotationCreationController) {
	
	}
	
	@Override
	public void onExitAnnotationCreationMode(
			@NonNull AnnotationCreationController annotationCreationController) {
		liveSlidesView.unbindAnnotationCreationController();
		liveSlidesView.showToolbar();
	}

	//AnnotationEditingListener implementation

	@Override
	public void onEnterAnnotationEditingMode(
			@NonNull AnnotationEditingController annotationEditingController) {

		// Binds the controller and then hides the toolbar; onExitAnnotationEditingMode reverses
		// both steps.
		liveSlidesView.bindAnnotationEditingController(annotationEditingController);

		liveSlidesView.hideToolbar();
	}

	@Override
	public void onChangeAnnotationEditingMode(
			@NonNull AnnotationEditingController annotationEditingController) {

	}

	@Override
	public void onExitAnnotationEditingMode(
			@NonNull AnnotationEditingController annotationEditingController) {

		liveSlidesView.unbindAnnotationEditingController();

		liveSlidesView.showToolbar();
	}

	//TextSelectionListener implementation

	@Override
	public void onEnterTextSelectionMode(
			@NonNull TextSelectionController textSelectionController) {

		// Binds the controller and then hides the toolbar; onExitTextSelectionMode reverses both
		// steps.
		liveSlidesView.bindTextSelectionController(textSelectionController);

		liveSlidesView.hideToolbar();
	}

	@Override
	public void onExitTextSelectionMode(
			@NonNull TextSelectionController textSelectionController) {

		liveSlidesView.unbindTextSelectionController();

		liveSlidesView.showToolbar();
	}
	
	//LoadAnnotationCallback implementation
	@Override
	public void onAnnotationLoaderSuccess(AnnotationsDocument annotationsDocument) {
		// Kept as the target for SaveAnnotationsTask when the document is later saved.
		this.annotationsDocument = annotationsDocument;
		showAnnotations();
	}
	
	private void showAnnotations() {
		// The show task reports each drawn annotation back through onHighlightAnnotationLoaded or
		// onTextAnnotationLoaded.
		if (navDocument.isAnyAnnotationsAllowed()) {
			showAnnotationsTask.execute(annotationsDocument);
		} else {
			liveSlidesView.showToastMessage("Annotations not allowed");
		}
	}
	
	@Override
	public void onAnnotationLoaderError(Throwable throwable) {
		// The error text is looked up by the "annotations_loading_error" key for this nav type and
		// the document's i18n data.
		String message = trHelper.findNative("annotations_loading_error",
				navDocument.getNavType().getNavString(),
				navDocument.getI18n());
		
		liveSlidesView.showToastMessage(message);
	}
	
	//ShowAnnotationsCallback implementation
	
	@Override
	public void onHighlightAnnotationLoaded(@NonNull HighlightAnnotation highlightAnnotation) {
		Preconditions.checkNotNull(highlightAnnotation, "HighlightAnnotation is NULL!");
		// Each highlight is checked against its own permission. The view is told the annotation
		// changed, and then the document is saved if modified; an IOException from the save is
		// only logged.
		try {
			if (navDocument.isHighlightAnnotationsAllowed()) {
				liveSlidesView.notifyAnnotationHasChanged(highlightAnnotation);
				pdfDocument.saveIfModified();
			} else {
				liveSlidesView.showToastMessage("HighlightAnnotations not allowed!");
			}
		} catch (IOException ioe) {
			PrireRoLog.w(TAG, "onHighlightAnnotationLoaded - " + ioe.getMessage());
		}
	}
	
	@Override
	public void onTextAnnotationLoaded(@NonNull NoteAnnotation noteAnnotation) {
		Preconditions.checkNotNull(noteAnnotation, "NoteAnnotation is NULL!");
		// Same flow as for highlights, but gated on the text-annotation permission.
		try {
			if (navDocument.isTextAnnotationsAllowed()) {
				liveSlidesView.notifyAnnotationHasChanged(noteAnnotation);
				pdfDocument.saveIfModified();
			} else {
				liveSlidesView.showToastMessage("TextAnnotations not allowed!");
			}
		} catch (IOException ioe) {
			PrireRoLog.w(TAG, "onTextAnnotationLoaded - " + ioe.getMessage());
		}
	}
	
	@Override
	public void onShowAnnotationsError(String errorMessage) {
		liveSlidesView.showToastMessage(errorMessage);
	}
	
	//Mock
	
	@VisibleForTesting
	public void setTargetPage(int targetPage) {
		this.targetPage = targetPage;
	}
	
	/**
	 * The test hooks from here down overwrite state or collaborators directly and bypass the
	 * checks done in register and setup.
	 */
	@VisibleForTesting
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	@VisibleForTesting
	public void setPdfDocument(PdfDocument pdfDocument) {
		this.pdfDocument = pdfDocument;
	}
	
	@VisibleForTesting
	public void setTrHelper(TrHelper trHelper) {
		this.trHelper = trHelper;
	}
	
	@VisibleForTesting
	public void setLiveSlidesUpdatesTask(LiveSlidesUpdatesTask liveSlidesUpdatesTask) {
		this.liveSlidesUpdatesTask = liveSlidesUpdatesTask;
	}
	
	@VisibleForTesting
	public void setLoadAnnotationDocumentTask(LoadAnnotationDocumentTask loadAnnotationDocumentTask) {
		this.loadAnnotationDocumentTask = loadAnnotationDocumentTask;
	}
	
	@VisibleForTesting
	public void setShowAnnotationsTask(ShowAnnotationsTask showAnnotationsTask) {
		this.showAnnotationsTask = showAnnotationsTask;
	}
	
	@VisibleForTesting
	public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
		this.prireRoApplication = prireRoApplication;
	}
	
	@VisibleForTesting
	public void setPspdfKitPreferences(PSPDFKitPreferences pspdfKitPreferences) {
		// Setting this before setup() stops initAnnotationCreator from fetching the preferences
		// itself.
		this.pspdfKitPreferences = pspdfKitPreferences;
	}
	
	@VisibleForTesting
	public boolean getRestoreEditView() {
		return restoreEditView;
	}
	
	@VisibleForTesting
	public void setRestoreEditView(boolean value) {
		// Setting true before register() reopens the edit view once through restoreConfiguration.
		restoreEditView = value;
	}
}
