/*
 * Shows a PDF loaded from a content Uri inside the PDF library's fragment, and builds the
 * surrounding UI in code: a bottom thumbnail bar, a modular search view, a full-screen thumbnail
 * grid, and a toolbar coordinator with annotation and text-selection toolbars plus property
 * inspectors. It acts as the passive view of a presenter. Toolbar button clicks and back presses
 * go to the presenter, which calls back into the show/hide, enable/disable and bind/unbind
 * methods. The factory fills the arguments bundle, onCreate reads it and sets the data source, and
 * onViewCreated adds the child views, so methods that touch those children need the view to exist
 * first. Presenter registration, the back-press listener and hiding of an activity sliding pane
 * follow onStart and onStop, and the page configuration lives in a static field shared by all
 * instances.
 */
package com.prirero.android.pdf.showpdf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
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
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.ContentResolverDataProvider;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.PdfThumbnailGrid;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.inspector.annotation.AnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.AnnotationEditingInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationEditingInspectorController;
import com.pspdfkit.ui.search.PdfSearchViewModular;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.search.SimpleSearchResultListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.ui.toolbar.TextSelectionToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;
import com.pspdfkit.utils.PdfUtils;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.views.PdfToolbar;
import com.prirero.android.pdf.views.PdfToolbarImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Plays three roles at once: back-press listener for the host activity, the presenter's View
 * contract, and the callback target for the custom action-bar buttons.
 */
public class ShowPdfFragment extends PdfFragment implements PrireRoActivity.BackPressedListener, ShowPdfContract.View,
        PdfToolbar.PdfToolbarCallback {

    /**
     * The three keys with the PSPDFKit prefix share one bundle with the app's own keys; only the
     * configuration key is read back here, in onCreate.
     */
    static final String PSPDFKIT_CONTENT_SIGNATURES_ARG = "PSPDFKit.ContentSignatures";

    static final String PSPDFKIT_P_ARG = "PSPDFKit.P";

    static final String PSPDFKIT_CONFIGURATION_ARG = "PSPDFKit.Configuration";

    /**
     * Read back in onCreate to build the content-resolver data source, and reused as the stream
     * attached when sharing.
     */
    static final String PDF_FILE_URI_ARG = "pdf_file_uri_arg";

    /**
     * Read back in onCreate and handed to the presenter.
     */
    static final String NAV_DOCUMENT_ARG = "nav_document_arg";

    private PdfToolbarImpl pspdfToolbar;

    private ToolbarCoordinatorLayout toolbarCoordinatorLayout;

    private PdfThumbnailGrid pspdfThumbnailGrid;

    private PdfThumbnailBar pspdfThumbnailBar;

    private PdfSearchViewModular pspdfSearchViewModular;

    private AnnotationCreationToolbar annotationCreationToolbar;

    private AnnotationEditingToolbar annotationEditingToolbar;

    private TextSelectionToolbar textSelectionToolbar;

    private AnnotationCreationInspectorController annotationCreationInspectorController;

    private AnnotationEditingInspectorController annotationEditingInspectorController;

    private ShowPdfContract.UserActionsListener userActionsListener;

    private SearchResultHighlighter highlighter;

    /**
     * Static, so every instance shares it and the most recent factory call wins; onCreate falls
     * back to the bundle copy only when it is still null, for example after the process is
     * recreated. It is also passed to the thumbnail bar, grid and search view when they receive a
     * document.
     */
    private static PdfConfiguration pspdfConfiguration;

    private Uri pdfFileUri;

    /**
     * Kept so removeToolbar can later detach the same view from the action bar.
     */
    private View actionBarButtonView;

    /**
     * Remembered so onCreateOptionsMenu can reapply the title each time the menu is rebuilt.
     */
    private String toolbarTitle;

    /**
     * Read only when the annotation creation toolbar is bound, so changing it does not alter a
     * toolbar that is already on screen.
     */
    private boolean isTextHighlightEnabled;

    /**
     * Both arguments are checked with Guava, so a null throws NullPointerException with the given
     * message before anything is built. The configuration gives horizontal single-page paging
     * fitted to the screen, does not reopen the last viewed page, and lets only highlight and note
     * annotations be edited. It is written to the static field before the bundle is filled, so
     * onCreate's null check sees it.
     */
    public static ShowPdfFragment newInstanceWithPdfFileUriAndNavDoc(@NonNull Uri pdfFileUri, @NonNull NavDoc navDocument) {
        Preconditions.checkNotNull(pdfFileUri, "PdfFileUri is NULL!");
        Preconditions.checkNotNull(navDocument, "NavDocument is NULL!");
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
        ShowPdfFragment showPdfFragment = new ShowPdfFragment();
        showPdfFragment.setArguments(pdfFragmentBundle);
        return showPdfFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The NavDoc given to the factory must really be a DocumentNavDoc, or this cast throws
        // ClassCastException.
        userActionsListener = new ShowPdfPresenter(this, (DocumentNavDoc) getArguments().getSerializable
                (NAV_DOCUMENT_ARG));
        pdfFileUri = getArguments().getParcelable(PDF_FILE_URI_ARG);
        // Covers the case where the static field was not set by the factory in this process; the
        // parcelled copy in the arguments is used instead.
        if (pspdfConfiguration == null) {
            pspdfConfiguration = getArguments().getParcelable(PSPDFKIT_CONFIGURATION_ARG);
        }
        /*
            We set our data provider to contentResolverDataProvider, which will load the PDF from Uri.
        */
        ContentResolverDataProvider contentResolverDataProvider =
                new ContentResolverDataProvider(pdfFileUri);
        // Set in onCreate, before any view exists, so the fragment has a document source when it
        // builds its view.
        setCustomPdfSource(contentResolverDataProvider, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each helper casts the fragment's root to ViewGroup and appends to it, so the order
        // matters for stacking. The thumbnail bar is at the bottom, then the search view, then the
        // grid, then the toolbar container, and the property inspector layout is on top.
        addBottomThumbnailBar(view);
        addSearchView(view);
        addThumbnailGrid(view);
        addToolbarCoordinator(view);
        view.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        // Needed for onCreateOptionsMenu to be called, which is where the menu is cleared and the
        // title reapplied.
        setHasOptionsMenu(true);
    }

    /**
     * Spans the full width with wrap-content height, pinned to the bottom. Picking a page in the
     * bar moves the fragment to that page, and the bar's own document listener is registered so it
     * follows page changes made elsewhere.
     */
    private void addBottomThumbnailBar(View view) {
        pspdfThumbnailBar = new PdfThumbnailBar(getContext());
        pspdfThumbnailBar.setId(R.id.pspdf_thumbnailbar_id);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        pspdfThumbnailBar.setOnPageChangedListener(new PdfThumbnailBar.OnPageChangedListener() {

            @Override
            public void onPageChanged(@NonNull PdfThumbnailBarController pdfThumbnailBarController, int pageIndex) {
                setPageIndex(pageIndex);
            }
        });
        pspdfThumbnailBar.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        ((ViewGroup) view).addView(pspdfThumbnailBar, params);
        registerDocumentListener(pspdfThumbnailBar.getDocumentListener());
    }

    /**
     * The highlighter is registered as a drawable provider so results are painted over the pages.
     * The search view is registered as a document listener. Its callbacks feed the highlighter:
     * clear on cleared, add on each new batch, and mark the selected result.
     */
    private void addSearchView(View view) {
        highlighter = new SearchResultHighlighter(getContext());
        registerDrawableProvider(highlighter);
        pspdfSearchViewModular = new PdfSearchViewModular(getContext());
        pspdfSearchViewModular.setId(R.id.pspdf_searchview_modular_id);
        ((ViewGroup) view).addView(pspdfSearchViewModular);
        registerDocumentListener(pspdfSearchViewModular);
        pspdfSearchViewModular.setSearchViewListener(new SimpleSearchResultListener() {

            @Override
            public void onSearchCleared() {
                highlighter.clearSearchResults();
            }

            @Override
            public void onSearchResultSelected(@Nullable SearchResult result) {
                highlighter.setSelectedSearchResult(result);
                if (result != null) {
                    // Scrolls to the union of all rectangles of the selected match on its page,
                    // with 250 of padding, animated because the immediate flag is false; a null
                    // result only clears the selection.
                    final int PADDING = 250;
                    boolean IMMEDIATELY = false;
                    scrollTo(PdfUtils.createPdfRectUnion(result.textBlock.pageRects), result.pageIndex, PADDING,
                            IMMEDIATELY);
                }
            }

            @Override
            public void onMoreSearchResults(@NonNull List<SearchResult> results) {
                highlighter.addSearchResults(results);
            }
        });
    }

    /**
     * Fills the root but starts invisible, so it appears only through show(). Layout direction is
     * forced left-to-right, and padding is not clipped. Tapping a page jumps there and hides the
     * grid in one step.
     */
    private void addThumbnailGrid(View view) {
        pspdfThumbnailGrid = new PdfThumbnailGrid(getContext());
        pspdfThumbnailGrid.setId(R.id.pspdf_thumbnail_grid_id);
        pspdfThumbnailGrid.setClipToPadding(false);
        pspdfThumbnailGrid.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pspdfThumbnailGrid.setVisibility(View.INVISIBLE);
        ((ViewGroup) view).addView(pspdfThumbnailGrid, layoutParams);
        registerDocumentListener(pspdfThumbnailGrid);
        pspdfThumbnailGrid.setOnPageClickListener(new PdfThumbnailGrid.OnPageClickListener() {

            @Override
            public void onPageClick(@NonNull PdfThumbnailGrid pspdfThumbnailGrid, @IntRange(from = 0) int pageIndex) {
                setPageIndex(pageIndex);
                pspdfThumbnailGrid.hide();
            }
        });
    }

    /**
     * The coordinator is wrapped in a full-size container. The three contextual toolbars are
     * created but not added here; they only appear when a bind method passes them to
     * displayContextualToolbar. The inspector layout is added after the container, so it stacks
     * above it, and elevation 16 lifts it further. Both inspector controllers share that one
     * layout.
     */
    private void addToolbarCoordinator(View view) {
        FrameLayout toolbarCoordinatorContainer = new FrameLayout(getContext());
        toolbarCoordinatorContainer.setId(R.id.pspdf_toolbar_coordinator_container_id);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarCoordinatorLayout = new ToolbarCoordinatorLayout(getContext());
        toolbarCoordinatorContainer.addView(toolbarCoordinatorLayout);
        ((ViewGroup) view).addView(toolbarCoordinatorContainer, frameLayoutParams);
        annotationCreationToolbar = new AnnotationCreationToolbar(getContext());
        textSelectionToolbar = new TextSelectionToolbar(getContext());
        annotationEditingToolbar = new AnnotationEditingToolbar(getContext());
        PropertyInspectorCoordinatorLayout propertyInspectorCoordinatorLayout = new
                PropertyInspectorCoordinatorLayout(getContext());
        propertyInspectorCoordinatorLayout.setElevation(16.0F);
        ((ViewGroup) view).addView(propertyInspectorCoordinatorLayout);
        annotationEditingInspectorController =
                new DefaultAnnotationEditingInspectorController(getContext(), propertyInspectorCoordinatorLayout);
        annotationCreationInspectorController =
                new DefaultAnnotationCreationInspectorController(getContext(), propertyInspectorCoordinatorLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors onStop in reverse: presenter registration, the back-press listener and the
        // sliding pane visibility are all undone there.
        userActionsListener.register();
        registerBackPressedListener();
        hideSlidingPaneLayoutIfVisible();
    }

    /**
     * The host activity must be a PrireRoActivity, or this cast throws ClassCastException; the
     * same holds for every action-bar access below.
     */
    private void registerBackPressedListener() {
        ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
    }

    private void hideSlidingPaneLayoutIfVisible() {
        // Looked up in the activity's whole hierarchy; hosts without this id are left untouched.
        View slidingPaneView = getActivity().findViewById(R.id.sliding_pane_layout);
        if (slidingPaneView != null) {
            slidingPaneView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also called from onConfigurationChanged, so the presenter saves both when leaving and on
        // rotation.
        userActionsListener.saveConfiguration();
    }

    @Override
    public void onStop() {
        super.onStop();
        userActionsListener.unregister();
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
        // Drops any items other fragments or the activity added, leaving the action bar to the
        // custom view from addToolbar.
        menu.clear();
        // setToolbarTitle rejects null, so the presenter must have set a title before the menu is
        // first created.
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
    public boolean isThumbnailBarVisible() {
        // Only VISIBLE counts as shown; hideThumbnailBar uses GONE, which also frees the bar's
        // layout space.
        return pspdfThumbnailBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showThumbnailBar() {
        pspdfThumbnailBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideThumbnailBar() {
        pspdfThumbnailBar.setVisibility(View.GONE);
    }

    /**
     * Enables custom action-bar views and installs a fresh toolbar, aligned right and vertically
     * centred with wrap-content size. Each call replaces pspdfToolbar. The enable and disable
     * methods below all dereference it, so addToolbar must run before any of them.
     */
    @Override
    public void addToolbar() {
        ((PrireRoActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        pspdfToolbar = new PdfToolbarImpl(this);
        actionBarButtonView = pspdfToolbar.getView(getActivity().getLayoutInflater());
        final int GRAVITY = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                GRAVITY
        );
        ((PrireRoActivity) getActivity()).getSupportActionBar().setCustomView(actionBarButtonView, lp);
    }

    @Override
    public void removeToolbar() {
        // Does nothing when the toolbar was never added or is already detached; the custom-view
        // display flag set in addToolbar stays on.
        if (actionBarButtonView != null && actionBarButtonView.getParent() != null) {
            ((ViewGroup) actionBarButtonView.getParent()).removeView(actionBarButtonView);
        }
    }

    @Override
    public void setToolbarTitle(@NonNull String toolbarTitle) {
        Preconditions.checkNotNull(toolbarTitle, "Toolbar title is NULL!");
        this.toolbarTitle = toolbarTitle;
        ((PrireRoActivity) getActivity()).getSupportActionBar().setTitle(toolbarTitle);
    }

    /**
     * Each enable/disable pair in this group only shows or hides the matching button on the custom
     * toolbar; visibility of the panels themselves is handled by the show/hide view methods.
     */
    @Override
    public void enableGrid() {
        pspdfToolbar.showGrid();
    }

    @Override
    public void disableGrid() {
        pspdfToolbar.hideGrid();
    }

    @Override
    public void enableSearch() {
        pspdfToolbar.showSearch();
    }

    @Override
    public void disableSearch() {
        pspdfToolbar.hideSearch();
    }

    @Override
    public void enableSharing() {
        pspdfToolbar.showSharing();
    }

    @Override
    public void disableSharing() {
        pspdfToolbar.hideSharing();
    }

    @Override
    public void enableEdit() {
        pspdfToolbar.showEdit();
    }

    @Override
    public void disableEdit() {
        pspdfToolbar.hideEdit();
    }

    /**
     * Only records the choice; it takes effect the next time the annotation creation toolbar is
     * bound.
     */
    @Override
    public void enableTextHighlight() {
        isTextHighlightEnabled = true;
    }

    @Override
    public void disableTextHighlight() {
        isTextHighlightEnabled = false;
    }

    @Override
    public void enableQnA() {
        pspdfToolbar.showQnA();
    }

    @Override
    public void disableQnA() {
        pspdfToolbar.hideQnA();
    }

    @Override
    public void enableVoting() {
        pspdfToolbar.showVoting();
    }

    @Override
    public void disableVoting() {
        pspdfToolbar.hideVoting();
    }

    @Override
    public boolean isGridViewVisible() {
        return pspdfThumbnailGrid.isDisplayed();
    }

    @Override
    public void showGridView() {
        pspdfThumbnailGrid.show();
    }

    @Override
    public void hideGridView() {
        pspdfThumbnailGrid.hide();
    }

    @Override
    public boolean isSearchViewVisible() {
        return pspdfSearchViewModular.isDisplayed();
    }

    @Override
    public void showSearchView() {
        pspdfSearchViewModular.show();
    }

    @Override
    public void hideSearchView() {
        pspdfSearchViewModular.hide();
    }

    @Override
    public boolean isEditViewVisible() {
        // True whenever any contextual toolbar is shown, including text selection or annotation
        // editing, not only annotation creation.
        return toolbarCoordinatorLayout.isDisplayingContextualToolbar();
    }

    @Override
    public void showEditView() {
        // Switches the fragment into annotation creation mode rather than showing a view directly;
        // the toolbar itself appears through bindAnnotationCreationController.
        enterAnnotationCreationMode();
    }

    @Override
    public void hideEditView() {
        // Leaves whatever special mode is active, so it also ends editing or text selection.
        exitCurrentlyActiveMode();
    }

    /**
     * Builds an ACTION_SEND intent with the title as both subject and text and the PDF Uri as the
     * stream, typed application/pdf. Read-permission flags come from FileHelper, and the chooser
     * title is the translation for the key "general.share_using", split across two literals.
     */
    @Override
    public void showShareView(@NonNull String title) {
        Preconditions.checkNotNull(title, "Share title is NULL!");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, title);
        sendIntent.putExtra(Intent.EXTRA_STREAM, pdfFileUri);
        sendIntent.setType("application/pdf");
        sendIntent.setFlags(FileHelper.getReadPermissionFlags());
        getActivity().startActivity(Intent.createChooser(sendIntent, TrHelper.getInstance().find("general" +
                ".share_using")));
    }

    @Override
    public void showToastMessage(@NonNull String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each part is skipped while its fields are still null, that is, until onViewCreated has built
     * them. Once the toolbar is bound and displayed with animation, the highlight button is shown
     * or hidden from the stored flag.
     */
    @Override
    public void bindAnnotationCreationController(AnnotationCreationController annotationCreationController) {
        if (annotationCreationInspectorController != null) {
            annotationCreationInspectorController.bindAnnotationCreationController(annotationCreationController);
        }
        if (annotationCreationToolbar != null && toolbarCoordinatorLayout != null) {
            annotationCreationToolbar.bindController(annotationCreationController);
            toolbarCoordinatorLayout.displayContextualToolbar(annotationCreationToolbar, true);
            enableOrDisableTextHighlight();
        }
    }

    private void enableOrDisableTextHighlight() {
        // If the toolbar has no item with this id, view is null and setVisibility throws, so the
        // id must match the library's highlight item.
        View view = annotationCreationToolbar.findViewById(R.id.pspdf__annotation_creation_toolbar_item_highlight);
        if (isTextHighlightEnabled) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike bind, there are no null checks here: the views must exist. The contextual toolbar is
     * removed before its controller is unbound.
     */
    @Override
    public void unbindAnnotationCreationController() {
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

    /**
     * Text selection has no property inspector, so only the toolbar is bound and displayed.
     */
    @Override
    public void bindTextSelectionController(TextSelectionController textSelectionController) {
        if (textSelectionToolbar != null && toolbarCoordinatorLayout != null) {
            textSelectionToolbar.bindController(textSelectionController);
            toolbarCoordinatorLayout.displayContextualToolbar(textSelectionToolbar, true);
        }
    }

    @Override
    public void unbindTextSelectionController() {
        toolbarCoordinatorLayout.removeContextualToolbar(true);
        textSelectionToolbar.unbindController();
    }

    @Override
    public void setThumbnailBarDocument(PdfDocument pspdfDocument) {
        // These setters pass the shared static configuration and the fragment's event bus, so the
        // child view lays out pages the same way as the main view.
        pspdfThumbnailBar.setDocument(pspdfDocument, pspdfConfiguration, getEventBus());
    }

    @Override
    public void setModularSearchViewDocument(PdfDocument pspdfDocument) {
        pspdfSearchViewModular.setDocument(pspdfDocument, pspdfConfiguration, getEventBus());
    }

    @Override
    public void setThumbnailGridDocument(PdfDocument pspdfDocument) {
        pspdfThumbnailGrid.setDocument(pspdfDocument, pspdfConfiguration, getEventBus());
    }

    @Override
    public void registerDocumentListener(@NonNull DocumentListener documentListener) {
        // Thin wrappers so the presenter can reach the fragment's listener lists through the View
        // contract; the add helpers above use them too.
        addDocumentListener(documentListener);
    }

    @Override
    public void unregisterDocumentListener(@NonNull DocumentListener documentListener) {
        removeDocumentListener(documentListener);
    }

    @Override
    public void registerAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        addOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void unregisterAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        removeOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void registerAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        addOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void unregisterAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        removeOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void registerTextSelectionModeChangeListener(
            @NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        addOnTextSelectionModeChangeListener(listener);
    }

    @Override
    public void unregisterTextSelectionModeChangeListener(
            @NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        removeOnTextSelectionModeChangeListener(listener);
    }

    /**
     * The toolbar click callbacks forward to the presenter, which decides which show, hide or
     * share method to call back.
     */
    public void onSearchClicked() {
        userActionsListener.searchClicked();
    }

    public void onGridClicked() {
        userActionsListener.gridClicked();
    }

    public void onEditClicked() {
        userActionsListener.editClicked();
    }

    public void onQnAClicked() {

    }

    public void onShareClicked() {
        userActionsListener.shareClicked();
    }

    public void onVotingClicked() {

    }

    @Override
    public boolean onBackPressed() {
        // The boolean is the presenter's answer, passed back through the host activity's
        // back-press listener.
        return userActionsListener.backClicked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The presenter saves here as well as in onPause, so a rotation or other configuration
        // change triggers the same save.
        userActionsListener.saveConfiguration();
    }
}
