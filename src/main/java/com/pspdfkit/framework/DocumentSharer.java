/*
 * Holds what is needed to share a document through a ShareAction and runs the share once sharing
 * options are known. A caller can show a sharing dialog with the listener from
 * createDialogListener. Accepting the dialog clears sharingInProgress and shares with the chosen
 * options, while dismissing it only clears the flag. shareDocument hands the document to
 * DocumentSharingManager, keeps the returned controller and sends a "share" analytics event naming
 * the action.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * Utility class for sharing documents outside of the application using a share action.
 */
public final class DocumentSharer {
  @NonNull final PdfDocument document;

  @NonNull final ShareAction shareAction;

  @IntRange(from = 0) final int pageIndex;

  @Nullable final String name;

  @Nullable DocumentSharingDialogFactory dialogFactory;

  /**
   * Nullable and not final, so it can be cleared; while it is null, shareDocument does nothing.
   */
  @Nullable FragmentActivity activity;

  @Nullable DocumentSharingController sharingController;

  // Reset once the sharing dialog is accepted or dismissed.
  boolean sharingInProgress;

  public DocumentSharer(@NonNull FragmentActivity activity,
      @NonNull PdfDocument document,
      @Nullable DocumentSharingDialogFactory dialogFactory,
      @NonNull ShareAction shareAction,
      @IntRange(from = 0) int pageIndex,
      @Nullable String name) {
    this.activity = activity;
    this.document = document;
    this.dialogFactory = dialogFactory;
    this.shareAction = shareAction;
    this.pageIndex = pageIndex;
    this.name = name;
  }

  final void shareDocument(@NonNull SharingOptions sharingOptions) {
    // In case the activity is still valid and non null we can share the document.
    if (activity != null) {
      // Each share replaces the stored controller, and the analytics event is sent only when a
      // share was actually started.
      sharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, sharingOptions);

      Analytics.getAnalyticsClient().createEvent("share").addString("action", shareAction.name()).send();
    }
  }

  @NonNull
  final DocumentSharingDialog.SharingDialogListener createDialogListener() {
    return new DocumentSharingDialog.SharingDialogListener() {
      // The flag is cleared before sharing starts, so the in-progress state ends as soon as the
      // dialog closes.
      @Override public final void onAccept(@NonNull SharingOptions sharingOptions) {
        sharingInProgress = false;
        shareDocument(sharingOptions);
      }

      @Override public final void onDismiss() {
        sharingInProgress = false;
      }
    };
  }
}
