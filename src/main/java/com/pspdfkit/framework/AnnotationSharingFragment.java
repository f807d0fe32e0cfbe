/*
 * Attaches a headless, retained fragment to a PdfFragment's fragment manager and uses it to share
 * one annotation through a sharing menu. attachTo reuses the instance found under FRAGMENT_TAG or
 * creates one, then stores the PdfFragment and annotation in it. When the menu reports a chosen
 * target, performShare picks a route by annotation type: embedded files and stamp bitmaps go
 * through DocumentSharingManager with a sharing controller, while free-text and note contents go
 * out as a plain-text intent. The action menu and any live controller are bound to the current
 * activity on resume and unbound on pause.
 */
package com.pspdfkit.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DefaultEmbeddedFileSharingController;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingIntentHelper;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.actionmenu.ActionMenu;
import com.pspdfkit.ui.actionmenu.SharingMenu;

/** Helper fragment used to display the share menu and initiate the sharing process. */
public final class AnnotationSharingFragment extends Fragment implements SharingMenu.SharingMenuListener {

    static final String FRAGMENT_TAG = "com.pspdfkit.ui.AnnotationSharingMenuFragment.FRAGMENT_TAG";

    @Nullable public Annotation annotation;
    @Nullable public ActionMenu actionMenu;
    @Nullable public PdfFragment pdfFragment;
    @Nullable public DocumentSharingController sharingController;

    @NonNull
    public static AnnotationSharingFragment attachTo(@NonNull final PdfFragment pdfFragment,
            @NonNull final Annotation annotation) {

        // Looks up the tag first so that repeated calls reuse one fragment and its sharing
        // controller instead of stacking new ones.
        AnnotationSharingFragment instance = (AnnotationSharingFragment) pdfFragment
                .getFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        if (instance == null) {
            instance = new AnnotationSharingFragment();
        }

        // Both fields are overwritten even on a reused instance, so the most recent call decides
        // what gets shared.
        instance.pdfFragment = pdfFragment;
        instance.annotation = annotation;

        final FragmentManager fragmentManager = pdfFragment.getFragmentManager();

        // Adding an already-added fragment a second time would fail, so a reused instance only
        // gets its fields updated.
        if (!instance.isAdded()) {
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(instance, FRAGMENT_TAG);
            // commitNow runs the transaction synchronously, so the fragment is already added when
            // attachTo returns.
            fragmentTransaction.commitNow();
        }

        return instance;
    }

    public AnnotationSharingFragment() {
        // Retention lets the controller and annotation fields survive activity recreation;
        // retaining only applies to fragments that are not nested in another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu and controller are bound to the activity that exists now, which may be a
        // recreated one because the fragment instance is retained.
        if (getActivity() != null) {
            if (actionMenu != null) {
                actionMenu.onAttach(getActivity());
            }
            if (sharingController != null) {
                sharingController.onAttach(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinding on pause keeps the menu and controller from holding an activity that may be
        // destroyed while the fragment lives on.
        if (actionMenu != null) {
            actionMenu.onDetach();
        }
        if (sharingController != null) {
            sharingController.onDetach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pdfFragment = null;
    }

    @Override
    public void performShare(@NonNull final ShareTarget target) {
        // Without an activity there is no context for a controller or an intent, and without an
        // annotation there is nothing to share.
        if (getActivity() == null || annotation == null) {
            return;
        }

        switch (annotation.getType()) {
            case FILE: {
                final EmbeddedFile embeddedFile = ((FileAnnotation) annotation).getFile();
                if (embeddedFile != null) {
                    // The controller is kept in a field so that onResume and onPause can re-bind
                    // it while an asynchronous share is still running.
                    sharingController = new DefaultEmbeddedFileSharingController(getActivity(), target);
                    DocumentSharingManager.shareEmbeddedFile(embeddedFile, sharingController);
                }
                break;
            }
            case STAMP: {
                final Bitmap bitmap = ((StampAnnotation) annotation).getBitmap();
                if (bitmap != null) {
                    sharingController = new DefaultEmbeddedFileSharingController(getActivity(), target);
                    DocumentSharingManager.shareBitmap(bitmap, sharingController);
                }
                break;
            }
            case FREETEXT:
            case NOTE: {
                final String annotationContent = annotation.getContents();
                // Covers both null and empty contents, so nothing is launched for a note without
                // text.
                if (!TextUtils.isEmpty(annotationContent)) {
                    final Intent intent = DocumentSharingIntentHelper.getShareTextIntent(annotationContent);
                    // Restricting the intent to the target's package sends the text straight to
                    // the chosen app instead of opening a system chooser.
                    intent.setPackage(target.getPackageName());
                    startActivity(intent);
                }
                break;
            }
            // Any other annotation type produces no share.
            default:
                break;
        }
    }
}
