/*
 * Declares the two sides of the PDF display screen. View exposes the toolbar, thumbnail bar, grid,
 * search, edit and share controls, plus hooks into the PDF library's listeners and mode
 * controllers. UserActionsListener receives the user's clicks and lifecycle calls. A presenter
 * implementing UserActionsListener calls back into View to toggle panels and attach to the open
 * document.
 */
package com.prirero.android.pdf.showpdf;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

public interface ShowPdfContract {

  /**
   * Implemented by the screen that shows the document; every method is a command or query the
   * presenter can call.
   */
  interface View {
    void showToastMessage(@NonNull String message);

    void setToolbarTitle(@NonNull String title);

    boolean isToolbarVisible();

    void showToolbar();

    void hideToolbar();

    void removeToolbar();

    void addToolbar();

    /**
     * The thumbnail bar, grid and search view each take a document through their own setter,
     * separate from their show, hide and visibility-query methods.
     */
    void setThumbnailBarDocument(PdfDocument document);

    void showThumbnailBar();

    void hideThumbnailBar();

    boolean isThumbnailBarVisible();

    void setThumbnailGridDocument(PdfDocument document);

    void showGridView();

    void hideGridView();

    boolean isGridViewVisible();

    void setModularSearchViewDocument(PdfDocument document);

    void showSearchView();

    void hideSearchView();

    boolean isSearchViewVisible();

    boolean isEditViewVisible();

    void showEditView();

    void hideEditView();

    /**
     * Listener methods come in register and unregister pairs; removal takes the listener instance
     * that was registered.
     */
    void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener onCreationModeChangeListener);

    void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener onCreationModeChangeListener);

    void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener onEditingModeChangeListener);

    void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener onEditingModeChangeListener);

    void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener onTextSelectionModeChangeListener);

    void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener onTextSelectionModeChangeListener);

    void registerDocumentListener(@NonNull  DocumentListener  documentListener);

    void unregisterDocumentListener(@NonNull  DocumentListener  documentListener);

    void notifyAnnotationHasChanged(@NonNull Annotation annotation);

    void enableTextHighlight();

    void disableTextHighlight();

    void enableSearch();

    void disableSearch();

    void enableSharing();

    void disableSharing();

    void enableVoting();

    void disableVoting();

    void enableQnA();

    void disableQnA();

    void enableGrid();

    void disableGrid();

    void enableEdit();

    void disableEdit();

    void showShareView(@NonNull String url);

    /**
     * Each bind has an unbind counterpart without an argument for the same kind of controller.
     */
    void bindAnnotationCreationController(AnnotationCreationController creationController);

    void unbindAnnotationCreationController();

    void bindAnnotationEditingController(AnnotationEditingController editingController);

    void unbindAnnotationEditingController();

    void bindTextSelectionController(TextSelectionController textSelectionController);

    void unbindTextSelectionController();
  }

  interface UserActionsListener {
    /**
     * register and unregister form the presenter's lifecycle pair; saveConfiguration stands apart
     * from both.
     */
    void register();

    void unregister();

    void saveConfiguration();

    void gridClicked();

    void searchClicked();

    void editClicked();

    /**
     * Only backClicked returns a value, unlike the other click handlers, which return nothing.
     */
    boolean backClicked();

    void shareClicked();

  }
}
