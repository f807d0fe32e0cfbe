/*
 * Asks the user to confirm deleting a note, with the title and buttons taken from translated
 * strings looked up by key. Cancel simply cancels the dialog, while OK calls onNoteRemoveConfirmed
 * on the listener, which must be set through setListener before the user taps it.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class DeleteNoteDialog extends DialogFragment {
    private DeleteNoteDialogListener deleteNoteDialogListener;

    public void setListener(DeleteNoteDialogListener deleteNoteDialogListener) {
        this.deleteNoteDialogListener = deleteNoteDialogListener;
    }

    public interface DeleteNoteDialogListener {
        void onNoteRemoveConfirmed();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels are resolved once, when the dialog is built.
        TrHelper trHelper = TrHelper.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(trHelper.find("note_nav.delete_note"))
                        .setNegativeButton(trHelper.find("general.cancel"), (dialog, which) -> dialog.cancel())
                        .setPositiveButton(trHelper.find("general.ok"), (dialog, which) -> deleteNoteDialogListener.onNoteRemoveConfirmed())
                        .setIcon(R.drawable.alert);

        return builder.create();
    }
}
