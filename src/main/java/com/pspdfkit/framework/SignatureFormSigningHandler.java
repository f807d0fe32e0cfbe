/*
 * Clicking a signature field either shows its signature info or opens a signature picker for it. A
 * picked signature becomes an ink annotation over the field's widget, which is added to the page
 * with an undo entry. When a registered signer is found, the signer dialog then performs the
 * digital signature. Signing outcomes clear the pending ink annotation, and cancelling also
 * removes it from the page. documentListener rebuilds this state after a document load and sets
 * the document field. That field is assigned nowhere else, so a load must happen before
 * onSignaturePicked can build annotations.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.forms.SignatureFormElement;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.DocumentSigningListener;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.signers.Signer;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.signatures.SignatureInfoDialog;
import com.pspdfkit.ui.signatures.SignaturePickerFragment;
import com.pspdfkit.ui.signatures.SignatureSignerDialog;
import com.pspdfkit.ui.special_mode.manager.FormManager;

import io.reactivex.Maybe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Handles clicks on signature form elements and the signing flow that follows.
 */
public final class SignatureFormSigningHandler
        implements DocumentSigningListener, SignaturePickerFragment.OnSignaturePickedListener, FormManager.OnFormElementClickedListener {

    /**
     * Host fragment that supplies the document check, fragment manager, configuration and
     * annotation preferences.
     */
    @NonNull public final PdfFragment fragment;

    /**
     * Receives one add edit for each signature ink annotation once it is on the page.
     */
    @NonNull private final AnnotationCopyConfig undoHistory;

    /**
     * When set, this listener receives the signer dialog callbacks instead of this handler; see
     * getSigningListener.
     */
    @Nullable public DocumentSigningListener signingListener;

    /**
     * Set when an unsigned field is clicked, or restored on load, and used by onSignaturePicked.
     * It is cleared only after the signer dialog is shown.
     */
    @Nullable public SignatureFormElement pendingFormElement;

    /**
     * Ink annotation added for a digital signature that is still awaiting its outcome. Cancelling
     * removes it from the page.
     */
    @Nullable public InkAnnotation pendingInkAnnotation;

    private PdfDocument document;

    /**
     * When set before a load, it is used to fetch the pending ink annotation from the newly loaded
     * document.
     */
    @Nullable public AnnotationLoader inkLoader;

    /**
     * When set before a load, it is used to fetch the widget whose form element becomes pending
     * again.
     */
    @Nullable public AnnotationLoader widgetLoader;

    /**
     * Must be registered with the fragment; it is the only place where document is assigned.
     */
    @NonNull
    public final DocumentListener documentListener = new SimpleDocumentListener() {

        @Override public void onDocumentLoaded(@NonNull final PdfDocument document) {
            // Nothing is restored and document stays unset while signing is disabled.
            if (!Analytics.getInstance().isSigningEnabled()) {
                return;
            }
            AnnotationListUtils.checkNotNull(document, "PdfDocument may not be null.");
            // Runs only while the fragment is attached, because the steps below use its fragment
            // manager.
            if (fragment.isAdded()) {
                SignatureFormSigningHandler.this.document = document;

                if (inkLoader != null) {
                    // blockingGet holds the calling thread until the annotation is loaded.
                    pendingInkAnnotation = (InkAnnotation) inkLoader.getAnnotation(document.getInternal()).toSingle().blockingGet();
                }

                final Maybe<FormElement> maybe;
                if (widgetLoader != null) {
                    WidgetAnnotation widgetAnnotation = (WidgetAnnotation) widgetLoader.getAnnotation(document.getInternal()).toSingle().blockingGet();
                    maybe = widgetAnnotation.getFormElementAsync();
                } else {
                    maybe = Maybe.empty();
                }

                // Reattach this handler to an existing signature picker, if there is one.
                final SignaturePickerFragment signaturePicker = findSignaturePicker();
                if (signaturePicker != null) {
                    signaturePicker.setOnSignaturePickedListener(SignatureFormSigningHandler.this);
                }

                // onErrorComplete turns a lookup failure into completion, so doAfterTerminate
                // still runs. The signer dialog is therefore restored whether the form element was
                // found or not.
                maybe.onErrorComplete()
                     .doAfterTerminate(new Action() {
                         @Override public void run() throws Exception {
                             // A pending ink annotation means a digital signing was in progress,
                             // so the restored dialog is pointed at the current listener again.
                             if (pendingInkAnnotation != null) {
                                 final DocumentSigningListener signingListener = getSigningListener();
                                 SignatureSignerDialog.setListener(fragment.getFragmentManager(), signingListener);
                             }
                             SignatureSignerDialog.restore(fragment.getFragmentManager(), document);
                         }
                     })
                     .subscribe(
                             new Consumer<FormElement>() {
                                 @Override
                                 public void accept(final FormElement formElement) throws Exception {
                                     pendingFormElement = (SignatureFormElement) formElement;
                                 }
                             });
            }
        }
    };

    public SignatureFormSigningHandler(@NonNull final PdfFragment fragment, @NonNull final AnnotationCopyConfig history) {
        AnnotationListUtils.checkNotNull(fragment, "PdfFragment may not be null.");
        this.fragment = fragment;
        this.undoHistory = history;
    }

    @Override
    public boolean onFormElementClicked(@NonNull final FormElement formElement) {
        // false leaves other element types, and clicks with no document, to other handlers. Every
        // later path returns true, even when nothing is shown.
        if (formElement.getType() != FormType.SIGNATURE || fragment.getDocument() == null) {
            return false;
        }

        final SignatureFormElement signatureFormElement = (SignatureFormElement) formElement;

        final FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager == null) {
            return true;
        }

        // Check if signing/verification is enabled.
        final boolean isSigningEnabled = Analytics.getInstance().isSigningEnabled();
        final boolean isVerificationEnabled = Analytics.getInstance().isDigitalSignatureEnabled();
        if (!isSigningEnabled) {
            return true;
        }

        // Show either the signature info dialog in case the signature is signed or the signature picker dialog else.
        if (isVerificationEnabled && signatureFormElement.isSigned()) {
            SignatureInfoDialog.show(fragmentManager, signatureFormElement.getSignatureInfo());
        } else {
            pendingFormElement = signatureFormElement;

            // Reuses a picker already registered under the tag, so repeated clicks do not add a
            // second one.
            SignaturePickerFragment signaturePicker = findSignaturePicker();
            if (signaturePicker == null) {
                signaturePicker = new SignaturePickerFragment();
            }

            signaturePicker.setOnSignaturePickedListener(this);
            signaturePicker.setSignaturePickerOrientation(fragment.getConfiguration().getSignaturePickerOrientation());
            // The tag must match the one findSignaturePicker looks up.
            signaturePicker.showSignaturePicker(fragment.getFragmentManager(), "SignatureFormSigningHandler.SignaturePickerFragment");
        }
        return true;
    }

    @Override
    public void onSignaturePicked(@NonNull final Signature signature) {
        // Picks that arrive without a pending field, or after it was cleared, are ignored.
        if (pendingFormElement == null) {
            return;
        }

        // Add an ink annotation with the signature.
        final WidgetAnnotation formWidgetAnnotation = pendingFormElement.getAnnotation();
        final RectF bbox = formWidgetAnnotation.getBoundingBox();
        final int pageIndex = formWidgetAnnotation.getPageIndex();
        // The signature is drawn into the widget's bounding box on the widget's page, using the
        // document captured on load.
        final InkAnnotation inkAnnotation = signature.toInkAnnotation(document, pageIndex, bbox);
        inkAnnotation.setCreator(fragment.getAnnotationPreferences().getAnnotationCreator());

        // A signer is only used when digital signatures are enabled.
        final String signerId = Analytics.getInstance().isDigitalSignatureEnabled() ? signature.getSignerIdentifier() : null;
        // The signer is looked up by identifier in SignatureManager's registry. It is null when
        // digital signatures are off, the signature has no identifier, or no signer is registered
        // under it.
        final Signer signer = signerId != null ? SignatureManager.getSigners().get(signerId) : null;

        // Add the signature annotation to the page and record the addition in the undo history.
        fragment.addAnnotationToPage(inkAnnotation, signer == null, new Runnable() {
            @Override public void run() {
                // Runs after the annotation is added, so the undo entry refers to an annotation
                // already on the page.
                undoHistory.record(AnnotationConverter.createAddEdit(inkAnnotation));
            }
        });

        // In case we are performing a digital signature on the document display the signature signing dialog.
        if (signer != null) {
            final DocumentSigningListener signingListener = getSigningListener();

            pendingInkAnnotation = inkAnnotation;

            // Display the dialog for actually signing the document.
            SignatureSignerDialog.show(
                    fragment.getFragmentManager(),
                    new SignatureSignerDialog.Options.Builder(document, pendingFormElement.getFormField(), signer)
                            .biometricSignatureData(signature.getBiometricData())
                            .build(), signingListener);
            // Cleared only on this path. Without a signer the field stays pending.
            pendingFormElement = null;
        }
    }

    @Override public void onDismiss() {
    }

    /**
     * Return the currently available signing listener.
     *
     * @return The currently available listener.
     */
    @NonNull DocumentSigningListener getSigningListener() {
        // Example: with signingListener unset, the dialog calls back into this handler's
        // onDocumentSigned, onDocumentSigningError or onSigningCancelled.
        return signingListener != null ? signingListener : this;
    }

    @Override public void onDocumentSigned(@NonNull final Uri document) {
        final FragmentActivity activity = fragment.getActivity();
        // With no activity it returns early and leaves pendingInkAnnotation set.
        if (activity == null) {
            return;
        } else if (activity instanceof PdfActivity) {
            final PdfActivity pdfActivity = (PdfActivity) activity;
            // Only a PdfActivity reopens the signed file, using the current document's password.
            // Other activities just clear the pending state.
            pdfActivity.setDocumentFromUri(document, this.document.getDocumentSource().getPassword());
        }
        pendingInkAnnotation = null;
    }

    @Override public void onDocumentSigningError(@Nullable final Throwable exception) {
        pendingInkAnnotation = null;
    }

    @Override public void onSigningCancelled() {
        if (pendingInkAnnotation != null) {
            // The provisional signature ink is taken off the page, and the fragment is notified so
            // the page redraws.
            document.getAnnotationProvider().removeAnnotationFromPage(pendingInkAnnotation);

            fragment.notifyAnnotationHasChanged(pendingInkAnnotation);
        }
        pendingInkAnnotation = null;
    }

    /**
     * Retrieve the current signature picker if one exists.
     *
     * @return The current signature picker or {@code null} if none was found.
     */
    @Nullable private SignaturePickerFragment findSignaturePicker() {
        return (SignaturePickerFragment) fragment.getFragmentManager().findFragmentByTag("SignatureFormSigningHandler.SignaturePickerFragment");
    }
}
