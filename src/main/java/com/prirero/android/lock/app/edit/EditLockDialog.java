/*
 * Runs a password-change dialog with three masked fields (old, new, confirm) and forwards what the
 * user types to an EditLockPresenter, which decides what the dialog shows. onCreate builds the
 * presenter with this dialog as its view. onResume asks it to load properties, and it calls back
 * into the show* methods to set the title, subtitle, hints and keyboard type. Tapping OK passes
 * the three raw strings to savePassword; the presenter then clears errors, shows per-field errors,
 * or hides the dialog and shows a toast. Dismissal is always forwarded to the listener registered
 * through setOnDismissListener.
 */
package com.prirero.android.lock.app.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;

public class EditLockDialog extends DialogFragment implements EditLockContract.View {

    private Button okButton;
    private Button cancelButton;
    private TextInputLayout oldPasswordTextInputLayout;
    private TextInputLayout newPasswordTextInputLayout;
    private TextInputLayout newPasswordConfirmTextInputLayout;
    private TextInputEditText oldPasswordTextInputEditText;
    private TextInputEditText newPasswordTextInputEditText;
    private TextInputEditText newPasswordConfirmTextInputEditText;
    /**
     * Presenter that owns the validation and saving; it is created in onCreate, so it exists
     * before any view callback or click can reach it.
     */
    private EditLockContract.UserActionListener userActionListener;
    /**
     * Button labels applied in onCreateView; both buttons show these defaults because nothing
     * shown changes these fields.
     */
    private String okText = "OK";
    private String cancelText = "CANCEL";
    private TextView editLockSubtitleTextView;
    /**
     * Receives every dismissal, whether from Cancel, a successful save or the presenter hiding the
     * dialog; it must be set before the dialog can be dismissed, because onDismiss calls it
     * without a check.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public EditLockDialog() {

    }

    public static EditLockDialog newInstance() {
        return new EditLockDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the fragment's dialog a light Material dialog theme; the style has to be set here,
        // before the dialog and its views are created.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);

        // Passing this dialog as the view lets the presenter drive every show*, hide and
        // clearErrors call below.
        userActionListener = new EditLockPresenter(Injection.provideLockDataRepository(), this);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is not attached to the container, since the DialogFragment places it
        // inside its own dialog.
        final android.view.View view = inflater.inflate(R.layout.edit_app_lock_dialog, container, false);

        oldPasswordTextInputLayout = view.findViewById(R.id.oldPasswordTextInputLayout);
        newPasswordTextInputLayout = view.findViewById(R.id.newPasswordTextInputLayout);
        newPasswordConfirmTextInputLayout = view.findViewById(R.id.newPasswordConfirmTextInputLayout);
        oldPasswordTextInputEditText = view.findViewById(R.id.oldPasswordTextInputEditText);
        newPasswordTextInputEditText = view.findViewById(R.id.newPasswordTextInputEditText);
        newPasswordConfirmTextInputEditText = view.findViewById(R.id.newPasswordConfirmTextInputEditText);
        editLockSubtitleTextView = view.findViewById(R.id.edit_lock_subtitle);

        okButton = view.findViewById(R.id.ok);
        cancelButton = view.findViewById(R.id.cancel);

        okButton.setText(okText);
        cancelButton.setText(cancelText);

        // Listeners are attached only after the buttons and fields are looked up, because the
        // click handlers read those fields.
        initListener();

        return view;
    }

    private void initListener() {
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // The text is read at click time and passed on unvalidated; empty, mismatch,
                // length and old-password checks all happen in the presenter.
                String oldPassword = oldPasswordTextInputEditText.getText().toString();
                String newPassword = newPasswordTextInputEditText.getText().toString();
                String newConfirmPassword = newPasswordConfirmTextInputEditText.getText().toString();

                userActionListener.savePassword(oldPassword, newPassword, newConfirmPassword);
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading properties on every resume reapplies the title, hints and keyboard type, and it
        // sets the presenter's lock properties that savePassword needs.
        userActionListener.loadProperties();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // getDialog() is passed instead of the dialog argument, so the listener receives this
        // fragment's dialog.
        dismissListener.onDismiss(getDialog());
    }

    @Override
    public void showKeyboard(LockType lockType) {
        setKeyboardLayout(lockType);
    }

    /**
     * Chooses the keyboard for each field from the lock type; the old-password field always stays
     * a text password, whatever the type.
     */
    private void setKeyboardLayout(LockType lockType) {

        switch (lockType) {
            case PIN:
                oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                // For a PIN the two new fields take a numeric keyboard; TYPE_CLASS_NUMBER carries
                // no password variation, so masking comes only from the transformation method set
                // next.
                newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case PASSWORD:
                oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            // Any other lock type is treated the same as PASSWORD, with full-text masked input in
            // all three fields.
            default:
                oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
        }
    }

    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void showError(LockFieldType field, String errorMessage) {
        // Errors are enabled before the message is set, so the layout can show the text. A second
        // call for the same field replaces the first; for example, an empty new password is first
        // flagged as empty and then replaced by the minimum-length message.
        switch (field) {
            case OLD_PASSWORD:
                oldPasswordTextInputLayout.setErrorEnabled(true);
                oldPasswordTextInputLayout.setError(errorMessage);
                break;
            case PASSWORD:
                newPasswordTextInputLayout.setErrorEnabled(true);
                newPasswordTextInputLayout.setError(errorMessage);
                break;
            case CONFIRM_PASSWORD:
                newPasswordConfirmTextInputLayout.setErrorEnabled(true);
                newPasswordConfirmTextInputLayout.setError(errorMessage);
                break;
            default:
                break;
        }
    }

    @Override
    public void clearErrors() {
        // The soft keyboard is hidden before the old errors are wiped, so the layouts are redrawn
        // without the keyboard covering them.
        DeviceHelper.hideKeyboard(getContext(), getView());

        oldPasswordTextInputLayout.setErrorEnabled(false);
        oldPasswordTextInputLayout.setError("");
        newPasswordTextInputLayout.setErrorEnabled(false);
        newPasswordTextInputLayout.setError("");
        newPasswordConfirmTextInputLayout.setErrorEnabled(false);
        newPasswordConfirmTextInputLayout.setError("");
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTitle(String text) {
        // Relies on the dialog already existing; this is called from loadProperties, which
        // onResume triggers after the dialog has been created.
        getDialog().setTitle(text);
    }

    @Override
    public void showSubtitle(String text) {
        editLockSubtitleTextView.setText(text);
    }

    @Override
    public void showOldPasswordHint(String text) {
        oldPasswordTextInputLayout.setHint(text);
    }

    @Override
    public void showNewPasswordHint(String text) {
        newPasswordTextInputLayout.setHint(text);
    }

    @Override
    public void showConfirmNewPasswordHint(String text) {
        newPasswordConfirmTextInputLayout.setHint(text);
    }

    @Override
    public void setOnDismissListener(@NonNull DialogInterface.OnDismissListener listener) {
        // Only a non-null listener is accepted, so onDismiss can forward to it once it has been
        // set.
        this.dismissListener = Preconditions.checkNotNull(listener, "OnDismissListener is NULL!");
    }
}
