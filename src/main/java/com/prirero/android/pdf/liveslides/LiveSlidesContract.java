/*
 * Defines the two sides of the live-slides PDF screen. View lists what can be asked of the screen:
 * toolbar and edit-view visibility, feature toggles, paging, binding PSPDFKit mode controllers,
 * listener registration and toasts. UserActionsListener lists the lifecycle and click events the
 * screen passes back. Every enable, bind and register call has a matching disable, unbind or
 * unregister counterpart.
 */
package com.prirero.android.pdf.liveslides;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;

import java.util.List;

public interface LiveSlidesContract {

	interface View {

		/**
		 * Receives the changed PSPDFKit annotation, and the parameter is marked non-null.
		 */
		void notifyAnnotationHasChanged(@NonNull Annotation annotation);

		void showToolbar();

		void hideToolbar();

		boolean isToolbarVisible();

		/**
		 * addToolbar and removeToolbar are separate from showToolbar and hideToolbar, which pair
		 * with isToolbarVisible.
		 */
		void addToolbar();

		void removeToolbar();

		void showEditView();

		void hideEditView();

		boolean isEditViewVisible();

		void setToolbarTitle(@NonNull String toolbarTitle);

		void enableVoting();

		void disableVoting();

		void showVotingFragment(@NonNull VoteCommentNavDoc navDocument);

		void enableEdit();

		void disableEdit();

		void enableQnA();

		void disableQnA();

		void enableSearch();

		void disableSearch();

		void enableSharing();

		void disableSharing();

		void enableGrid();

		void disableGrid();

		void showPage(int pageIndex);

		/**
		 * Each bind method receives a PSPDFKit mode controller, but the matching unbind method
		 * takes no argument.
		 */
		void bindAnnotationEditingController(AnnotationEditingController editingController);

		void unbindAnnotationEditingController();

		void bindAnnotationCreationController(AnnotationCreationController creationController);

		void unbindAnnotationCreationController();

		void bindTextSelectionController(TextSelectionController textSelectionController);

		void unbindTextSelectionController();

		/**
		 * Register and unregister receive the same listener object, so callers must keep that
		 * reference in order to remove it later.
		 */
		void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

		void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

		void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

		void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

		void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);

		void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);

		void registerDocumentListener(@NonNull DocumentListener documentListener);

		void unregisterDocumentListener(@NonNull DocumentListener documentListener);

		/**
		 * Hands a non-null list of navigation events to the screen to carry out.
		 */
		void executeNavEvents(@NonNull List<NavEvent> navEvents);

		void showToastMessage(@NonNull String message);

	}

	/**
	 * Page monitoring start and stop come as a pair, as do register and unregister. backClicked
	 * returns a boolean to its caller.
	 */
	interface UserActionsListener {

		void startPageMonitoring();

		void stopPageMonitoring();

		void register();

		void unregister();

		void saveConfiguration();

		void editClicked();

		boolean backClicked();

		void votingClicked();

		void questionAndAnswerClicked();
	}

}
