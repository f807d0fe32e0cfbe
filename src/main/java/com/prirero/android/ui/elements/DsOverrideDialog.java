/*
 * Asks the user for a DS address in a text field, prefilled with the last used value given to
 * newInstance, and reports OK with the typed text, or Cancel, to a listener. The URL is kept in
 * the fragment arguments. The listener lives only in a field and is checked for null before each
 * call.
 */
package com.prirero.android.ui.elements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.prirero.android.R;

public class DsOverrideDialog extends DialogFragment {
    /**
     * Argument key under which newInstance stores the prefilled URL for onCreateDialog.
     */
    private static final String LAST_USED_CUSTOM_DS_URL = "last_used_custom_ds_url";

    private EditText mAddress;
    private DsOverrideListener mListener;

    /**
     * The only way to set the listener. The URL goes into the arguments bundle, where
     * onCreateDialog reads it back.
     */
    public static DsOverrideDialog newInstance(String lastUsedCustomDsUrl, DsOverrideListener dsOverrideListener) {
        DsOverrideDialog fragment = new DsOverrideDialog();
        fragment.setDsOverrideDialog(dsOverrideListener);
        Bundle args = new Bundle();
        args.putString(LAST_USED_CUSTOM_DS_URL, lastUsedCustomDsUrl);
        fragment.setArguments(args);

        return fragment;
    }

    private void setDsOverrideDialog(DsOverrideListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String lastUsedCustomDsUrl = getArguments().getString(LAST_USED_CUSTOM_DS_URL);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Not cancellable, so the dialog can only be closed through OK or Cancel, and a set listener
        // always hears one of them.
        setCancelable(false);
        // The layout's root must itself be an EditText, because the inflated view is cast directly
        // and used as the whole dialog body. The parent is null because the AlertDialog supplies
        // the container.
        mAddress = (EditText) inflater.inflate(R.layout.ds_override_dialog, null);
        mAddress.setText(lastUsedCustomDsUrl);

        builder.setView(mAddress)
                .setTitle("DS Override")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            // The text is read at the moment OK is pressed and passed on as typed,
                            // even if it is empty.
                            mListener.onNewDsSet(mAddress.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            mListener.onCancelled();
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Each button press calls at most one of these methods: onNewDsSet for OK and onCancelled for
     * Cancel.
     */
    public interface DsOverrideListener {
        public void onNewDsSet(String address);

        public void onCancelled();
    }
}
