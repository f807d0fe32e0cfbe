/*
 * Shows a PDF read through a content URI in a horizontally paged, single-page viewer and forwards
 * every user action to a LiveSlidesPresenter built in onCreate. The presenter answers through the
 * contract methods below, which toggle action-bar buttons, change the page, enter or leave
 * annotation and text-selection modes, run nav events and open voting screens. Lifecycle order
 * matters: the presenter is registered and page monitoring starts in onStart, both are undone in
 * onStop, and its configuration is saved on pause and on configuration change. Instances must come
 * from the factory, because onCreate reads the nav document and file URI back from the arguments.
 */
package com.prirero.android.pdf.liveslides;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.providers.ContentResolverDataProvider;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.inspector.annotation.AnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.AnnotationEditingInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationEditingInspectorController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.ui.toolbar.TextSelectionToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.pdf.views.PdfToolbar;
import com.prirero.android.pdf.views.PdfToolbarImpl;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.Arrays;
import java.util.List;

/**
 * PDF view for a live-slides document that hands user actions to a presenter and shows what it
 * decides: action-bar buttons, the page shown, edit modes and voting screens. Toolbar visibility
 * is read from and written to the hosting PrireRoActivity's support action bar, so the fragment
 * must be attached to that activity.
 */
public class LiveSlidesFragment extends PdfFragment implements PrireRoActivity.BackPressedListener, LiveSlidesContract.View,
		PdfToolbar.PdfToolbarCallback {

	/**
	 * Keys of the arguments bundle built by the factory; NAV_DOCUMENT_ARG and PDF_FILE_URI_ARG are
	 * read back in onCreate, while the PSPDFKit-prefixed keys are only written in the factory.
	 */
	static final String PSPDFKIT_P_ARG = "PSPDFKit.P";
	static final String PSPDFKIT_CONTENT_SIGNATURES_ARG = "PSPDFKit.ContentSignatures";
	static final String PSPDFKIT_CONFIGURATION_ARG = "PSPDFKit.Configuration";
	static final String NAV_DOCUMENT_ARG = "nav_document_arg";
	static final String PDF_FILE_URI_ARG = "pdf_file_uri_arg";

	/**
	 * Static, so it is shared by every instance, and each factory call replaces it with a newly
	 * built configuration.
	 */
	private static PdfConfiguration pspdfConfiguration;
	/**
	 * Created in onCreate, so every lifecycle callback and click handler below relies on onCreate
	 * having run first.
	 */
	private LiveSlidesContract.UserActionsListener userActionsListener;
	/**
	 * Both stay null until the presenter calls addToolbar; the enable and disable methods
	 * dereference pdfToolbar, so they may only be called after it.
	 */
	private PdfToolbarImpl pdfToolbar;
	private View actionBarButtonView;
	/**
	 * Last title given to setToolbarTitle, kept so the title can be set again when the options
	 * menu is rebuilt.
	 */
	private String toolbarTitle;

	/**
	 * These views and controllers are created in addToolbarCoordinator during onViewCreated and
	 * are null before that, which is why the bind methods check them.
	 */
	private ToolbarCoordinatorLayout toolbarCoordinatorLayout;
	private Uri pdfFileUri;
	private AnnotationCreationToolbar annotationCreationToolbar;
	private AnnotationEditingToolbar annotationEditingToolbar;
	private TextSelectionToolbar textSelectionToolbar;
	private AnnotationEditingInspectorController annotationEditingInspectorController;
	private AnnotationCreationInspectorController annotationCreationInspectorController;

	/**
	 * Rejects null arguments, then builds a viewer configuration with horizontal swiping, one page
	 * at a time fitted to the screen, zoom-out bounce, no restoring of the last viewed page, and
	 * only highlight and note annotations editable.
	 */
	public static LiveSlidesFragment newInstanceWithPdfFileUriAndNavDoc(@NonNull Uri pdfFileUri,
			@NonNull NavDoc navDocument) {
		Preconditions.checkNotNull(pdfFileUri, "PdfFileUri is NULL!");
		Preconditions.checkNotNull(navDocument, "LegacyNavDocument is NULL!");

		PdfConfiguration.Builder builder = new PdfConfiguration.Builder();
		builder.scrollDirection(PageScrollDirection.HORIZONTAL);
		builder.restoreLastViewedPage(false);
		builder.zoomOutBounce(true);
		builder.layoutMode(PageLayoutMode.SINGLE);
		builder.fitMode(PageFitMode.FIT_TO_SCREEN);
		builder.editableAnnotationTypes(Arrays.asList(AnnotationType.HIGHLIGHT, AnnotationType.NOTE));

		pspdfConfiguration = builder.build();

		Bundle pdfFragmentBundle = new Bundle();

		pdfFragmentBundle.putStringArrayList(PSPDFKIT_P_ARG, null);
		pdfFragmentBundle.putStringArrayList(PSPDFKIT_CONTENT_SIGNATURES_ARG, null);
		pdfFragmentBundle.putParcelable(PSPDFKIT_CONFIGURATION_ARG, pspdfConfiguration);
		pdfFragmentBundle.putSerializable(NAV_DOCUMENT_ARG, navDocument);
		pdfFragmentBundle.putParcelable(PDF_FILE_URI_ARG, pdfFileUri);

		LiveSlidesFragment liveSlidesFragment = new LiveSlidesFragment();
		liveSlidesFragment.setArguments(pdfFragmentBundle);

		return liveSlidesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The nav document is stored as a NavDoc but cast to DocumentNavDoc here, so a factory
		// caller passing any other NavDoc subtype causes a ClassCastException at creation.
		userActionsListener = new LiveSlidesPresenter(this, (DocumentNavDoc) getArguments().getSerializable(NAV_DOCUMENT_ARG));
		pdfFileUri = getArguments().getParcelable(PDF_FILE_URI_ARG);
		ContentResolverDataProvider contentResolverDataProvider = new ContentResolverDataProvider(
				pdfFileUri);
		// The document is loaded through the content resolver from the URI rather than from a file
		// path; the second argument is passed as null.
		setCustomPdfSource(contentResolverDataProvider, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		addToolbarCoordinator(view);

		view.setBackgroundColor(getResources().getColor(android.R.color.background_light));
		// Without this the fragment's onCreateOptionsMenu is not called, and the title would not
		// be re-applied after the menu is rebuilt.
		setHasOptionsMenu(true);
	}

	/**
	 * Assumes the fragment's root view is a ViewGroup. A full-size container holding the toolbar
	 * coordinator is appended to it, then a property inspector layout with elevation 16 so it is
	 * drawn above the pages. The three contextual toolbars are only created here; each is shown
	 * later when its controller is bound.
	 */
	private void addToolbarCoordinator(View view) {
		FrameLayout toolbarCoordinatorContainer = new FrameLayout(getContext());
		toolbarCoordinatorContainer.setId(R.id.pspdf_toolbar_coordinator_container_id);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		toolbarCoordinatorLayout = new ToolbarCoordinatorLayout(getContext());

		toolbarCoordinatorContainer.addView(toolbarCoordinatorLayout);
		((ViewGroup) view).addView(toolbarCoordinatorContainer, frameLayoutParams);

		annotationCreationToolbar = new AnnotationCreationToolbar(getContext());
		textSelectionToolbar = new TextSelectionToolbar(getContext());
		annotationEditingToolbar = new AnnotationEditingToolbar(getContext());

		PropertyInspectorCoordinatorLayout propertyInspectorCoordinatorLayout = new PropertyInspectorCoordinatorLayout(getContext());
		propertyInspectorCoordinatorLayout.setElevation(16);
		((ViewGroup) view).addView(propertyInspectorCoordinatorLayout);

		// Both inspector controllers share the single inspector layout, so at most one of them is
		// visible in it at a time.
		annotationEditingInspectorController = new DefaultAnnotationEditingInspectorController(getContext(),
				propertyInspectorCoordinatorLayout);
		annotationCreationInspectorController = new DefaultAnnotationCreationInspectorController(getContext(),
				propertyInspectorCoordinatorLayout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration happens in this order and onStop undoes each step, so the presenter only
		// receives events while the fragment is started.
		userActionsListener.register();
		userActionsListener.startPageMonitoring();
		registerBackPressedListener();
		hideSlidingPaneLayoutIfVisible();
	}

	private void registerBackPressedListener() {
		((PrireRoActivity) getActivity()).registerBackPressedListener(this);
	}

	/**
	 * Hides the activity's sliding pane, when the activity has one, so the slides fill the screen;
	 * onStop shows it again.
	 */
	private void hideSlidingPaneLayoutIfVisible() {
		View slidingPaneView = getActivity().findViewById(R.id.sliding_pane_layout);
		if (slidingPaneView != null) {
			slidingPaneView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving here means the presenter's state is kept even if the fragment is destroyed
		// without reaching onStop.
		userActionsListener.saveConfiguration();
	}

	@Override
	public void onStop() {
		super.onStop();
		userActionsListener.unregister();
		userActionsListener.stopPageMonitoring();
		unregisterBackPressedListener();
		showSlidingPaneLayoutIfPresent();
	}

	private void unregisterBackPressedListener() {
		((PrireRoActivity) getActivity()).removeBackPressedListener(this);
	}

	private void showSlidingPaneLayoutIfPresent() {
		View slidingPaneView = getActivity().findViewById(R.id.sliding_pane_layout);
		if (slidingPaneView != null) {
			slidingPaneView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing removes every item already in the menu, so the fragment contributes no menu
		// entries; its buttons live in the action bar's custom view instead.
		menu.clear();

		// Re-apply the stored title whenever the options menu is recreated.
		setToolbarTitle(toolbarTitle);
	}

	@Override
	public boolean isToolbarVisible() {
		return ((PrireRoActivity) getActivity()).getSupportActionBar().isShowing();
	}

	@Override
	public void showToolbar() {
		((PrireRoActivity) getActivity()).getSupportActionBar().show();
	}

	@Override
	public void hideToolbar() {
		((PrireRoActivity) getActivity()).getSupportActionBar().hide();
	}

	@Override
	public void addToolbar() {
		((PrireRoActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

		pdfToolbar = new PdfToolbarImpl(this);
		actionBarButtonView = pdfToolbar.getView(getActivity().getLayoutInflater());
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		((PrireRoActivity) getActivity()).getSupportActionBar().setCustomView(actionBarButtonView, layoutParams);
	}

	@Override
	public void removeToolbar() {
		// Detaches the button view from its parent but keeps pdfToolbar, so later enable or
		// disable calls still reach the same object.
		if (actionBarButtonView != null) {
			((ViewGroup) actionBarButtonView.getParent()).removeView(actionBarButtonView);
		}
	}

	@Override
	public void setToolbarTitle(@NonNull String toolbarTitle) {
		// Storing before setting is what lets onCreateOptionsMenu restore the title; a null title
		// throws before any state changes.
		Preconditions.checkNotNull(toolbarTitle, "Toolbar title is NULL!");
		this.toolbarTitle = toolbarTitle;
		((PrireRoActivity) getActivity()).getSupportActionBar().setTitle(toolbarTitle);
	}

	@Override
	public void enableGrid() {
		// Each enable or disable pair below shows or hides one button on the custom action-bar
		// view.
		pdfToolbar.showGrid();
	}

	@Override
	public void disableGrid() {
		pdfToolbar.hideGrid();
	}

	@Override
	public void enableSearch() {
		pdfToolbar.showSearch();
	}

	@Override
	public void disableSearch() {
		pdfToolbar.hideSearch();
	}

	@Override
	public void enableSharing() {
		pdfToolbar.showSharing();
	}

	@Override
	public void disableSharing() {
		pdfToolbar.hideSharing();
	}

	@Override
	public void enableEdit() {
		pdfToolbar.showEdit();
	}

	@Override
	public void disableEdit() {
		pdfToolbar.hideEdit();
	}

	@Override
	public void enableQnA() {
		pdfToolbar.showQnA();
	}

	@Override
	public void disableQnA() {
		pdfToolbar.hideQnA();
	}

	@Override
	public void enableVoting() {
		pdfToolbar.showVoting();
	}

	@Override
	public void disableVoting() {
		pdfToolbar.hideVoting();
	}

	@Override
	public void showPage(int pageIndex) {
		// The second argument animates the page change.
		setPageIndex(pageIndex, true);
	}

	@Override
	public boolean isEditViewVisible() {
		// True while any contextual toolbar is shown, so text selection or annotation editing also
		// count as the edit view being visible, not only annotation creation.
		return toolbarCoordinatorLayout.isDisplayingContextualToolbar();
	}

	@Override
	public void showEditView() {
		enterAnnotationCreationMode();
	}

	@Override
	public void hideEditView() {
		// Leaves whichever special mode is active, whether creation, editing or text selection.
		exitCurrentlyActiveMode();
	}

	@Override
	public void showToastMessage(@NonNull String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void executeNavEvents(@NonNull List<NavEvent> navEvents) {
		Preconditions.checkNotNull(navEvents, "NavEvent list is NULL!");

		for (NavEvent navEvent : navEvents) {
			try {
				// Each target is rendered as a Mustache template, with empty render values, before
				// it is parsed as a PrireRoUri. A failure is logged and skipped, so one bad event
				// does not stop the ones after it.
				String compiledNavEvent = MustacheHelper.execute(navEvent.getTarget(), new RenderValues());
				PrireRoUri parsedPrireRoUri = PrireRoUri.parse(compiledNavEvent);

				// The parsed function acts on this fragment, so a nav event can call any of the
				// view methods above.
				parsedPrireRoUri.getFunction().execute(this);
			} catch (Exception e) {
				PrireRoLog.e("LiveSlidesFragment", "Unable to execute nav event: " + navEvent.getTarget(), e);
			}
		}
	}

	@Override
	public void showVotingFragment(@NonNull VoteCommentNavDoc voteCommentNavDoc) {
		Preconditions.checkNotNull(voteCommentNavDoc, "VoteCommentNavDoc is NULL!");
		final NavFragment newFragment = NavFragment.createNavFragment(voteCommentNavDoc);
		// The new fragment is added on top, with the vote document's id passed along to the
		// helper.
		FragmentHelper.addTopFragment(newFragment, voteCommentNavDoc.getId(), true);
	}

	@Override
	public void bindAnnotationCreationController(AnnotationCreationController annotationCreationController) {
		if (annotationCreationInspectorController != null) {
			annotationCreationInspectorController.bindAnnotationCreationController(annotationCreationController);
		}
		if (annotationCreationToolbar != null && toolbarCoordinatorLayout != null) {
			annotationCreationToolbar.bindController(annotationCreationController);
			toolbarCoordinatorLayout.displayContextualToolbar(annotationCreationToolbar, true);
		}
	}

	@Override
	public void unbindAnnotationCreationController() {
		// Unlike the bind method there are no null checks here, so this must only be called after
		// the view was created; the contextual toolbar is removed before its controller is
		// unbound.
		toolbarCoordinatorLayout.removeContextualToolbar(true);
		annotationCreationToolbar.unbindController();
		annotationCreationInspectorController.unbindAnnotationCreationController();
	}

	@Override
	public void bindAnnotationEditingController(AnnotationEditingController annotationEditingController) {
		if (annotationEditingInspectorController != null) {
			annotationEditingInspectorController.bindAnnotationEditingController(annotationEditingController);
		}
		if (annotationEditingToolbar != null && toolbarCoordinatorLayout != null) {
			annotationEditingToolbar.bindController(annotationEditingController);
			toolbarCoordinatorLayout.displayContextualToolbar(annotationEditingToolbar, true);
		}
	}

	@Override
	public void unbindAnnotationEditingController() {
		toolbarCoordinatorLayout.removeContextualToolbar(true);
		annotationEditingToolbar.unbindController();
		annotationEditingInspectorController.unbindAnnotationEditingController();
	}

	@Override
	public void bindTextSelectionController(TextSelectionController textSelectionController) {
		if (textSelectionToolbar != null && toolbarCoordinatorLayout != null) {
			textSelectionToolbar.bindController(textSelectionController);
			toolbarCoordinatorLayout.displayContextualToolbar(textSelectionToolbar, true);
		}
	}

	@Override
	public void unbindTextSelectionController() {
		// Same order as the other unbind methods: remove the shown toolbar, then release its
		// controller.
		toolbarCoordinatorLayout.removeContextualToolbar(true);
		textSelectionToolbar.unbindController();
	}

	@Override
	public void registerDocumentListener(@NonNull DocumentListener documentListener) {
		addDocumentListener(documentListener);
	}

	@Override
	public void unregisterDocumentListener(@NonNull DocumentListener documentListener) {
		removeDocumentListener(documentListener);
	}

	@Override
	public void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener onAnnotationCreationModeChangeListener) {
		addOnAnnotationCreationModeChangeListener(onAnnotationCreationModeChangeListener);
	}

	@Override
	public void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener onAnnotationCreationModeChangeListener) {
		removeOnAnnotationCreationModeChangeListener(onAnnotationCreationModeChangeListener);
	}

	@Override
	public void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener onAnnotationEditingModeChangeListener) {
		addOnAnnotationEditingModeChangeListener(onAnnotationEditingModeChangeListener);
	}

	@Override
	public void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener onAnnotationEditingModeChangeListener) {
		removeOnAnnotationEditingModeChangeListener(onAnnotationEditingModeChangeListener);
	}

	@Override
	public void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener onTextSelectionModeChangeListener) {
		addOnTextSelectionModeChangeListener(onTextSelectionModeChangeListener);
	}

	@Override
	public void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener onTextSelectionModeChangeListener) {
		removeOnTextSelectionModeChangeListener(onTextSelectionModeChangeListener);
	}

	@Override
	public void onSearchClicked() {

	}

	@Override
	public void onGridClicked() {

	}

	@Override
	public void onEditClicked() {
		// The presenter decides what an edit click means, typically calling showEditView or
		// hideEditView back through the contract.
		userActionsListener.editClicked();
	}

	@Override
	public void onQnAClicked() {
		userActionsListener.questionAndAnswerClicked();
	}

	@Override
	public void onShareClicked() {

	}

	@Override
	public void onVotingClicked() {
		userActionsListener.votingClicked();
	}

	@Override
	public boolean onBackPressed() {
		// The presenter's answer is returned unchanged, so it alone decides whether this fragment
		// consumes the back press.
		return userActionsListener.backClicked();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Same save as in onPause, made here because a configuration change handled by the
		// fragment may not pass through pause.
		userActionsListener.saveConfiguration();
	}

}
