package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Base class for annotation editors.
 *
 * If you want to provide your own implementation of annotation editors inherit from this class.
 */
public abstract class NoteEditorBaseFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {
    /**
     * Listens to callbacks from the annotation editor dialog.
     */
    public interface EditorDismissListener {
        /**
         * Called when the annotation editor dialog has been dismissed.
         * @param modified whether the annotation handled by this editor was modified.
         */
        void onEditorFragmentDismissed(NoteEditorBaseFragment editorFragment, boolean modified);
    }

    @Nullable
    protected PdfFragment pdfFragment;

    @Nullable
    PdfConfiguration configuration;

    @Nullable
    protected AnnotationCopyConfig editor;

    @Nullable
    AnnotationPreferencesManager preferencesManager;

    @Nullable private AnnotationDefaultsManager defaultsManager;

    /**
     * Set only by attach, and only if the fragment had a document then. restoreAnnotation does
     * nothing while it is null.
     */
    DocumentProvider document;

    /**
     * Who gets notified when the editor fragment has been dismissed.
     */
    public EditorDismissListener dismissListener;

    private boolean modified = false;

    /**
     * Saved state of the annotation for restoration.
     */
    public AnnotationLoader annotationRef;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the value written under the same key in onSaveInstanceState. Restoring
            // needs document, so it only loads when attach ran before this point.
            annotationRef = savedInstanceState.getParcelable("annotation");
            restoreAnnotation();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Change render options.
        if (DeviceUtils.isTablet(getActivity())) {
            // Tablets get a floating dialog without a title. Phones get a frameless full-screen
            // panel.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.pspdf__Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel_FullScreen);
        }

        // setStyle must come before the dialog is created, or the theme is not applied.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back dismisses through dismiss(), so onDismiss still reports to dismissListener. Other
        // keys are passed on.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean keyHandled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    keyHandled = true;
                }
                return keyHandled;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional.
        if (dismissListener != null) {
            dismissListener.onEditorFragmentDismissed(this, modified);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Tablet sizes: portrait is 85% width by 70% height, landscape is 50% by 85%. For example,
        // 1200x1920 gives 1020x1344.
        if (dialog != null && dialog.getWindow() != null && DeviceUtils.isTablet(getActivity())) {
            // Resize for proper look on large devices.
            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            final int width, height;
            if (metrics.heightPixels > metrics.widthPixels) {
                width = (int) (0.85 * metrics.widthPixels);
                height = (int) (0.7 * metrics.heightPixels);
            } else {
                width = (int) (0.5 * metrics.widthPixels);
                height = (int) (0.85 * metrics.heightPixels);
            }
            dialog.getWindow().setLayout(width, height);
        }

        // Paired with the removal in onStop, so updates arrive only while the editor is started.
        if (pdfFragment != null) {
            pdfFragment.addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("annotation", annotationRef);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pdfFragment != null) {
            pdfFragment.removeOnAnnotationUpdatedListener(this);
        }
    }

    /**
     * Attaches this annotation editor to the given {@link PdfFragment} and binds it to specified
     * annotation editor.
     *
     * This call does not cause the annotation editor to be shown, it only binds the editor the PDF
     * fragment so that it will receive various callbacks, such as annotation updates.
     *
     * To show the editor use {@link #setAnnotation(Annotation)} method.
     */
    public final void attach(@NonNull PdfFragment pdfFragment, @NonNull AnnotationCopyConfig editor) {
        this.pdfFragment = pdfFragment;
        this.editor = editor;
        // Binding does not show the editor. setAnnotation does that.
        this.defaultsManager = pdfFragment.getAnnotationDefaults();
        this.preferencesManager = pdfFragment.getAnnotationPreferences();
        this.configuration = pdfFragment.getConfiguration();
        // Without a document, document keeps its previous value.
        if (pdfFragment.getDocument() != null) {
            this.document = pdfFragment.getDocument().getInternal();
        }

        pdfFragment.addOnAnnotationUpdatedListener(this);
    }

    /**
     * Attaches this annotation editor to the given {@link PdfFragment} and binds it to specified
     * annotation editor. The edited annotation is going to be restored from the document.
     *
     * To show the editor use {@link #setAnnotation(Annotation)} method.
     */
    public final void attachAndRestore(@NonNull PdfFragment pdfFragment, @NonNull AnnotationCopyConfig editor) {
        attach(pdfFragment, editor);
        // Loads only if a document was found during attach and a saved reference exists.
        restoreAnnotation();
    }

    /**
     * Updates the shown annotation editor to display different set of annotation options.
     */
    public final void setAnnotation(@NonNull Annotation annotation) {
        // Check if we are trying to install the editor again and we are already showing the same annotation.
        if (annotationRef != null && annotation.getObjectNumber() == annotationRef.objectNumber && annotation.getPageIndex() == annotationRef.pageIndex) {
            // The same object number and page index means the same annotation, so onAnnotationSet
            // is not called again.
            return;
        }
        annotationRef = new AnnotationLoader(annotation);
        onAnnotationSet(annotation);
    }

    /**
     * Called when annotation was set for the editor.
     *
     * When you inherit from this class ensure to override this method and show the UI.
     */
    protected void onAnnotationSet(@NonNull Annotation annotation) {
    }

    // ------------------------ OnAnnotationUpdatedListener ------------------------

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        if (annotationRef != null && annotation.getObjectNumber() == annotationRef.objectNumber && annotation.getPageIndex() == annotationRef.pageIndex) {
            modified = true;
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    // ------------------------ End OnAnnotationUpdatedListener ------------------------

    private void restoreAnnotation() {
        if (annotationRef != null && document != null) {
            // The result is delivered on the main thread because onAnnotationSet may update the
            // UI. A failure is only logged, and the editor stays empty.
            annotationRef.getAnnotation(document).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Annotation>() {
                @Override
                public void accept(@NonNull Annotation annotation) throws Exception {
                    NoteEditorBaseFragment.this.onAnnotationSet(annotation);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.log(2, "AnnotationEditorFragment", throwable,
                            "Could not restore annotation from instance state.", new Object[0]);
                }
            });
        }
    }
}
