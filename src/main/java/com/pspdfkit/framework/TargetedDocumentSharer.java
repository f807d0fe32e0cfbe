/*
 * Shares a document to a specific ShareTarget once sharing options are known. The listener from
 * createDialogListener clears sharingInProgress when the dialog is accepted or dismissed. On
 * accept it also calls share with the chosen options. share passes the document to
 * DocumentSharingManager, using the target when it is set and the share action otherwise. It keeps
 * the returned controller and sends a "share" analytics event with the action name, and with the
 * package name when a target is used. Nothing happens while activity is null.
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
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.document.sharing.SharingOptionsProvider;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * Utility class for sharing documents outside of the application to a specific share target.
 */
public final class TargetedDocumentSharer {
  @NonNull final PdfDocument document;

  @NonNull final ShareAction shareAction;

  @IntRange(from = 0) final int pageIndex;

  @Nullable final String name;

  @Nullable private final ShareTarget shareTarget;

  @Nullable final DocumentSharingDialogFactory dialogFactory;

  /**
   * Public and nullable, so outside code can clear it; after that, share does nothing.
   */
  @Nullable public FragmentActivity activity;

  @Nullable DocumentSharingController sharingController;

  @Nullable SharingOptionsProvider optionsProvider;

  // Reset once the sharing dialog is accepted or dismissed.
  boolean sharingInProgress;

  public TargetedDocumentSharer(@NonNull FragmentActivity activity,
      @NonNull PdfDocument document,
      @Nullable DocumentSharingDialogFactory dialogFactory,
      @Nullable SharingOptionsProvider optionsProvider,
      @NonNull ShareTarget shareTarget,
      @IntRange(from = 0) int pageIndex,
      @Nullable String name) {
    this.activity = activity;
    this.document = document;
    this.dialogFactory = dialogFactory;
    this.optionsProvider = optionsProvider;
    this.shareTarget = shareTarget;
    // shareTarget is dereferenced here, so it must be non-null when the object is built.
    this.shareAction = shareTarget.getShareAction();
    this.pageIndex = pageIndex;
    this.name = name;
  }


  final void share(@NonNull SharingOptions sharingOptions) {
    // In case the activity is still valid and non-null we can share the document.
    if (activity != null) {
      if (shareTarget != null) {
        // Each share replaces the stored controller; the event records the target's package name
        // and its action.
        sharingController = DocumentSharingManager.shareDocument(activity, document, shareTarget, sharingOptions);
        Analytics.getAnalyticsClient().createEvent("share").addString("package_name", shareTarget.getPackageName()).addString("action", shareTarget.getShareAction().name()).send();
      } else {
        sharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, sharingOptions);
        // Without a target, the event records only the action name.
        Analytics.getAnalyticsClient().createEvent("share").addString("action", shareAction.name()).send();
      }

    }
  }

  @NonNull
  final DocumentSharingDialog.SharingDialogListener createDialogListener() {
    return new DocumentSharingDialog.SharingDialogListener() {
      // The flag is cleared before sharing starts, so the in-progress state ends as soon as the
      // dialog closes.
      @Override public final void onAccept(@NonNull SharingOptions sharingOptions) {
        sharingInProgress = false;
        share(sharingOptions);
      }

      @Override public final void onDismiss() {
        sharingInProgress = false;
      }
    };
  }
}
