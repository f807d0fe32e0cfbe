/*
 * Shows the forgotten-lock-password dialog as the View side of the reset contract. onCreate builds
 * a ResetLockPresenter over the injected document repository unless a listener is already set.
 * onCreateView binds the layout and buttons, and onResume asks the listener to load the user's
 * document and the screen texts. OK sends the reset e-mail and Cancel only dismisses. The
 * presenter calls back to set the title and message, show toasts and close the dialog.
 */
package com.prirero.android.lock.app.reset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.app.data.Injection;

public class ResetLockDialog extends DialogFragment implements ResetLockContract.View {

    /**
     * Button labels applied in initText; they are fixed strings, unlike the title and message,
     * which the presenter supplies.
     */
    private String okText = "OK";
    private String cancelText = "CANCEL";

    private ResetLockContract.UserActionListener userActionListener;

    private TextView messageTextView;
    private Button okButton;
    private Button cancelButton;

    public static ResetLockDialog newInstance() {
        ResetLockDialog dialog = new ResetLockDialog();
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);

        // A listener set through setUserActionListener before onCreate is kept, so tests can
        // replace the presenter.
        if (userActionListener == null) {
            userActionListener = new ResetLockPresenter(this, Injection.provideDocumentRepository());
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.reset_app_lock_dialog, container, false);

        messageTextView = dialogView.findViewById(R.id.app_lock_message);
        okButton = dialogView.findViewById(R.id.ok);
        cancelButton = dialogView.findViewById(R.id.cancel);

        initText();
        initListener();

        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so messageTextView already exists when the presenter calls
        // showMessageText; the document is requested first so accounts can be known before OK is
        // pressed.
        userActionListener.loadUserDocument();
        userActionListener.loadViewText();
    }

    private void initText() {
        okButton.setText(okText);
        cancelButton.setText(cancelText);
    }

    private void initListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userActionListener.sendResetEmail();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void showTitleText(String titleText) {
        getDialog().setTitle(titleText);
    }

    @Override
    public void showMessageText(String message) {
        messageTextView.setText(message);
    }

    @Override
    public void showToastMessage(final String message) {
        // Posts through the parent fragment's activity and uses the application context, so a
        // toast can still appear after hide() has dismissed this dialog, and a call from any
        // thread shows it on the UI thread.
        if (getParentFragment().getActivity() != null) {
            getParentFragment().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void hide() {
        this.dismiss();
    }

    @VisibleForTesting
    public void setUserActionListener(ResetLockContract.UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }
}
