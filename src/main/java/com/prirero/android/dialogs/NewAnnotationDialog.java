/*
 * Edits a piece of annotation text in a scrolling field and reports each keystroke, the OK and
 * Cancel taps and the dismissal to one listener. onCreateDialog reads the title, hint and initial
 * text from the arguments, builds the field and hands it to getDialogBuilder, which subclasses
 * override to change the buttons. Every callback throws NullPointerException if no listener is
 * set, so setNewAnnotationListener must be called before the dialog is used or dismissed.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

public class NewAnnotationDialog extends DialogFragment {
    public static final String ANNOTATION_TITLE_ARG = "ANNOTATION_TITLE_ARG";
    public static final String ANNOTATION_HINT_ARG = "ANNOTATION_HINT_ARG";
    public static final String ANNOTATION_TEXT_ARG = "ANNOTATION_TEXT_ARG";

    /**
     * Filled in onCreateDialog; annotationTitleArg must be assigned before getDialogBuilder runs,
     * because the builder reads it.
     */
    private String annotationHintArg;
    private String annotationTextArg;
    private String annotationTitleArg;

    private NewAnnotationDialogListener annotationDialogListener;

    public interface NewAnnotationDialogListener {
        void onCancelButton();

        void onDialogDismissed();

        void onOkButton(String textFromInput);

        void onTextChanged(String text);
    }

    public void setNewAnnotationListener(NewAnnotationDialogListener annotationDialogListener) {
        this.annotationDialogListener = annotationDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        annotationTitleArg = getArguments().getString(ANNOTATION_TITLE_ARG);
        annotationHintArg = getArguments().getString(ANNOTATION_HINT_ARG);
        annotationTextArg = getArguments().getString(ANNOTATION_TEXT_ARG);
        FastRenderingEditText annotationContentView = new FastRenderingEditText(getActivity(), null);
        annotationContentView.setHint(annotationHintArg);
        // Because the text is set here, before getDialogBuilder attaches the watcher, the starting
        // text is not reported through onTextChanged.
        annotationContentView.setText(annotationTextArg);
        return getDialogBuilder(annotationContentView).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the one that follows an OK or Cancel tap, so the
        // listener gets onDialogDismissed after the button callback.
        Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
        annotationDialogListener.onDialogDismissed();
        super.onDismiss(dialog);
    }

    protected AlertDialog.Builder getDialogBuilder(FastRenderingEditText annotationContentView) {
        // The scroll view keeps long text reachable inside the dialog.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        scrollView.addView(annotationContentView);
        annotationContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
                // Sends the full current text, not just the changed range.
                annotationDialogListener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(annotationTitleArg)
                .setView(scrollView)
                .setPositiveButton(TrHelper.getInstance().find("general.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
                        // Reads the text at tap time, so edits made since creation are included.
                        annotationDialogListener.onOkButton(annotationContentView.getText().toString());
                    }
                })
                .setNeutralButton(TrHelper.getInstance().find("general.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
                        annotationDialogListener.onCancelButton();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained fragment's dialog open when its view is
        // destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
