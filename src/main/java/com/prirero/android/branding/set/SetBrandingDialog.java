/*
 * Shows a non-cancelable dialog where the user types a branding value and then confirms or cancels
 * it. The dialog builds its own SetBrandingPresenter, or takes one through the test constructor,
 * and forwards button clicks to it. The presenter calls back into the View methods to update the
 * title, subtitle, input, progress bar and buttons. A BrandingViewListener must be registered
 * before OK is pressed, because confirm passes it on and the presenter rejects null.
 */
package com.prirero.android.branding.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.prirero.android.R;

public class SetBrandingDialog extends DialogFragment implements SetBrandingContract.View {

    private TextView subtitleTextView;
    private TextInputEditText brandingTextInputEditText;
    private ProgressBar progressBar;
    private Button okButton;
    private Button cancelButton;

    private SetBrandingContract.UserActionListener userActionListener;
    /**
     * Set only through registerBrandingViewListener, and null until then.
     */
    private SetBrandingContract.View.BrandingViewListener brandingViewListener;

    public static SetBrandingDialog newInstance() {
        return new SetBrandingDialog();
    }

    /**
     * No-argument constructor, which the system also uses when it recreates the fragment, so it
     * builds a fresh presenter bound to this dialog.
     */
    public SetBrandingDialog() {
        this.userActionListener = new SetBrandingPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        android.view.View dialogView = inflater.inflate(R.layout.set_branding_dialog, container, false);

        subtitleTextView = dialogView.findViewById(R.id.subtitleTextView);
        brandingTextInputEditText = dialogView.findViewById(R.id.brandingTextInputEditText);
        progressBar = dialogView.findViewById(R.id.progressBar);
        okButton = dialogView.findViewById(R.id.ok);
        cancelButton = dialogView.findViewById(R.id.cancel);

        // Listeners are attached only after every view is looked up, because the click handlers
        // read the input field and setup triggers calls that touch subtitleTextView.
        initListeners();

        // Back presses and outside touches do not dismiss the dialog, so it closes only through
        // closeView, which is reached by cancel or by a successful check.
        setCancelable(false);

        userActionListener.setup();

        return dialogView;
    }

    private void initListeners() {
        okButton.setOnClickListener(view -> confirm());
        cancelButton.setOnClickListener(view -> cancel());
    }

    @VisibleForTesting
    public void confirm() {
        // The raw text, which may be empty, is sent unchanged, and checking it is left to the
        // presenter.
        String branding = brandingTextInputEditText.getText().toString();
        userActionListener.setBranding(branding, brandingViewListener);
    }

    @VisibleForTesting
    public void cancel() {
        userActionListener.cancelOperation();
    }

    @Override
    public void setTitle(String title) {
        getDialog().setTitle(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        subtitleTextView.setText(subtitle);
    }

    @Override
    public void registerBrandingViewListener(@NonNull SetBrandingContract.View.BrandingViewListener brandingViewListener) {
        this.brandingViewListener = Preconditions.checkNotNull(brandingViewListener, "BrandingViewListener is NULL!");
    }

    @Override
    public void showToastMessage(@NonNull String message) {
        // This and the View updates below are posted with runOnUiThread so the presenter can call
        // them from any thread, and on the UI thread they run at once. They rely on the fragment
        // still being attached, since they use getActivity.
        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void closeView() {
        this.dismiss();
    }

    @Override
    public void showInputText() {
        getActivity().runOnUiThread(() -> brandingTextInputEditText.setVisibility(android.view.View.VISIBLE));
    }

    @Override
    public void hideInputText() {
        getActivity().runOnUiThread(() -> brandingTextInputEditText.setVisibility(android.view.View.GONE));
    }

    @Override
    public void showProgressBar() {
        getActivity().runOnUiThread(() -> progressBar.setVisibility(android.view.View.VISIBLE));
    }

    @Override
    public void hideProgressBar() {
        getActivity().runOnUiThread(() -> progressBar.setVisibility(android.view.View.GONE));
    }

    @Override
    public void disableButtons() {
        getActivity().runOnUiThread(() -> {
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
        });
    }

    @Override
    public void enableButtons() {
        getActivity().runOnUiThread(() -> {
            okButton.setEnabled(true);
            cancelButton.setEnabled(true);
        });
    }

    @VisibleForTesting
    public static SetBrandingDialog newInstanceForTesting(SetBrandingContract.UserActionListener userActionListener) {
        return new SetBrandingDialog(userActionListener);
    }

    /**
     * Test-only constructor that injects the listener instead of creating a presenter. A fragment
     * that the system recreates goes through the no-argument constructor instead.
     */
    @SuppressLint("ValidFragment")
    @VisibleForTesting
    public SetBrandingDialog(SetBrandingContract.UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

}
