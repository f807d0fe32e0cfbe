/*
 * Handles actions the document triggers by turning them into activity UI work, and returns whether
 * it handled each one. Named actions for print, outline, find or search, and save-as are mapped to
 * the matching dialog or view toggle. A go-to-embedded action that asks for a new window goes
 * through two async steps. The embedded file is looked up by name, then turned into a Uri, then
 * opened in a new instance of the parent activity's class at the target page. Errors in either
 * async step are only logged.
 */
package com.pspdfkit.framework;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentActionListener;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityImpl;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.functions.Consumer;

/**
 * Class that monitors for actions inside the document and performs the necessary functionality.
 */
public final class ActionHandler implements DocumentActionListener {

  /**
   * The activity whose dialogs, views and configuration the handled actions drive.
   */
  @NonNull final PdfActivityImpl pdfActivity;

  public ActionHandler(@NonNull PdfActivityImpl pdfActivity) {
    this.pdfActivity = pdfActivity;
  }

  @Override
  public final boolean onExecuteAction(@NonNull final Action action) {
    // Stays false for action types and named types not listed below, so the caller sees those
    // actions as not handled.
    boolean handled = false;

    switch (action.getType()) {
      case NAMED:
        NamedAction namedAction = (NamedAction) action;

        // FIND and SEARCH share one branch and both toggle the search view; any other named type
        // falls to default and leaves handled false.
        switch (namedAction.getNamedActionType()) {
          case PRINT:
            handled = true;
            pdfActivity.showPrintDialog();
            break;
          case OUTLINE: {
            handled = true;
            pdfActivity.getViews().toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
            break;
          }
          case FIND:
          case SEARCH: {
            final PSPDFKitViews views = pdfActivity.getViews();
            handled = true;
            views.toggleView(PSPDFKitViews.Type.VIEW_SEARCH);
            break;
          }
          case SAVEAS: {
            handled = true;
            pdfActivity.showSaveAsDialog();
            break;
          }
          default:
            break;
        }
        break;
      case GOTO_EMBEDDED:
        final GoToEmbeddedAction goToEmbeddedAction = (GoToEmbeddedAction) action;

        // Only embedded actions that ask for a new window are taken; any other embedded action
        // returns false.
        if (!goToEmbeddedAction.isNewWindow()) break;

        final PdfFragment fragment = pdfActivity.getViews().getFragment();
        // Without a file name or a loaded document there is nothing to look up, so the action
        // stays unhandled.
        if (TextUtils.isEmpty(goToEmbeddedAction.getPdfPath()) || fragment.getDocument() == null) break;

        // Open the embedded file in a separate activity.
        fragment.getDocument().getEmbeddedFilesProvider()
            .getEmbeddedFileWithFileNameAsync(goToEmbeddedAction.getPdfPath(), true)
            .subscribe(new Consumer<EmbeddedFile>() {
              @Override
              public void accept(@NonNull final EmbeddedFile embeddedFile) throws Exception {
                // The page is read here so the inner Uri callback can apply it to the copied
                // configuration.
                final int pageIndex = goToEmbeddedAction.getPageIndex();

                final PdfActivity parentActivity = pdfActivity.getParentActivity();

                // Prepare the embedded file as a Uri, then open it in a new instance of the parent activity.
                DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(parentActivity, embeddedFile)
                    .subscribeOn(Analytics.getSchedulers().scheduler(10))
                    .subscribe(new Consumer<Uri>() {
                      @Override
                      public void accept(@NonNull Uri uri) throws Exception {
                        // Copies the running activity's configuration and overrides only the start
                        // page, so the new instance keeps the same settings.
                        PdfActivityConfiguration configuration = new PdfActivityConfiguration.Builder(
                            pdfActivity.getConfiguration()).page(pageIndex).build();

                        // Targets the parent activity's own class, so the embedded file opens in
                        // the same kind of activity as the current one.
                        Intent intent =
                            PdfActivityIntentBuilder.fromUri(parentActivity, uri)
                                .activityClass(parentActivity.getClass()).configuration(configuration).build();

                        parentActivity.startActivity(intent);
                      }
                    }, new Consumer<Throwable>() {
                      @Override
                      public void accept(@NonNull Throwable throwable) throws Exception {
                        PdfLog.errorWithException(-1, "PSPDFKit.ActionHandler", throwable, "Could not prepare embedded file for opening.", new Object[0]);
                      }
                    });
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(@NonNull Throwable throwable) throws Exception {
                // Reached when the embedded file can't be found or loaded; a failure to prepare
                // the Uri is logged by the inner handler under a different message.
                PdfLog.errorWithException(-1, "PSPDFKit.ActionHandler", throwable, "Could not load embedded file.", new Object[0]);
              }
            });
        // Set as soon as the lookup is subscribed, before the file loads, so a later load or
        // prepare failure does not change the returned value.
        handled = true;
        break;
      default:
        break;
    }

    return handled;
  }
}
