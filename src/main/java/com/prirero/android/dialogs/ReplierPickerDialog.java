/*
 * Lets the user pick one row from an adapter the caller supplies and hands the picked row to a
 * listener. Both setModelAdapter and setListener must be called before the dialog is created,
 * because onCreateDialog verifies them and throws VerifyException otherwise. The title comes from
 * the fragment arguments.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.google.common.base.Verify;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class ReplierPickerDialog extends DialogFragment {

    public static final String TITLE_ARG             = "title";

    private ModelAdapter modelAdapter;
    private ReplierPickerDialogListener replierPickerDialogListener;

    public void setModelAdapter(ModelAdapter modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public interface ReplierPickerDialogListener {
        void onItemSelected(BaseRowInfo rowInfo);
    }

    public void setListener(ReplierPickerDialogListener replierPickerDialogListener) {
        this.replierPickerDialogListener = replierPickerDialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE_ARG);
        Verify.verifyNotNull(replierPickerDialogListener, "ReplierPickerDialogListener is NULL!");
        Verify.verifyNotNull(modelAdapter, "ModelAdapter is NULL!");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Adapter items must be BaseRowInfo instances, since the entry at the tapped
                // position is cast to that type.
                BaseRowInfo baseRowInfo = (BaseRowInfo) modelAdapter.getItem(position);
                replierPickerDialogListener.onItemSelected(baseRowInfo);
            }
        };

        // Tapping an item in a list set through setAdapter also closes the dialog.
        return (new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setAdapter(modelAdapter, listener)
                .create()
        );
    }
}
