/*
 * Builds an alert dialog with one masked password field and compares the entry with the
 * diagnostic_password string resource. On OK, a match calls the listener and a mismatch shows a
 * toast; AlertDialog buttons close the dialog either way. The listener comes through newInstance
 * and, when the framework rebuilds the fragment without it, is taken from the activity's main
 * layout view if that view implements the interface.
 */
package com.prirero.android.ui.elements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

/**
 * Asks for the diagnostics password. The listener hears only a matching password; a wrong one
 * shows a toast and keeps the screen closed.
 */
public class DiagnosticSignInDialogFragment extends DialogFragment {

    public interface PasswordMatchListener {
        void onPasswordMatched();
    }

    /**
     * Held only in memory, not in fragment arguments, so it is gone after the framework recreates
     * the fragment; onCreateDialog then looks for it again.
     */
    private PasswordMatchListener passwordMatchListener;

    public static DiagnosticSignInDialogFragment newInstance(PasswordMatchListener passwordMatchListener) {
        DiagnosticSignInDialogFragment fragment = new DiagnosticSignInDialogFragment();
        fragment.passwordMatchListener = passwordMatchListener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrHelper trHelper = TrHelper.getInstance();
        // A dialog recreated by the framework has lost its listener; the activity's main layout
        // is the one that asked for it.
        if (passwordMatchListener == null && getActivity().findViewById(R.id.main_layout) instanceof PasswordMatchListener) {
            passwordMatchListener = getActivity().findViewById(R.id.main_layout);
        }
        final EditText passwordEditText = new EditText(getActivity());
        passwordEditText.setId(R.id.diagnostic_password);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Diagnostics")
                .setView(passwordEditText)
                .setPositiveButton(trHelper.findBundled("general.ok"), (dialog, which) -> {
                    if (isPasswordMatching(passwordEditText.getText().toString())) {
                        // When no listener could be found, a correct password has no visible
                        // effect.
                        if (passwordMatchListener != null) {
                            passwordMatchListener.onPasswordMatched();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Wrong password", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(trHelper.findBundled("general.cancel"), (dialog, which) -> dialog.dismiss())
                .create();
    }

    private boolean isPasswordMatching(String password) {
        // Exact, case-sensitive comparison with the resource string.
        return getString(R.string.diagnostic_password).equals(password);
    }
}
