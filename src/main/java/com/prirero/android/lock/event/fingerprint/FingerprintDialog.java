/*
 * Shows a non-cancelable dialog that unlocks the event by fingerprint, with a button that hides it
 * so the master password can be entered instead. onCreate builds the presenter, whose constructor
 * hands back a CryptoObject through setCryptoObject. onCreateView builds the FingerprintCallback
 * that drives the icon and hint text. onResume starts listening only when a CryptoObject arrived,
 * and onPause and hide stop it. A successful scan reaches onAuthenticated, which forwards to the
 * presenter. fingerprintCallback only exists after onCreateView, so onResume, onPause and hide all
 * depend on the view having been created first.
 */
package com.prirero.android.lock.event.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.fingerprint.FingerprintCallback;
import com.prirero.android.lock.event.data.Injection;

/**
 * Dialog for unlocking the event with a fingerprint.
 * Click on "Enter Master Password" to hide the dialog.
 */

public class FingerprintDialog extends DialogFragment implements
        FingerprintCallback.Callback,
        FingerprintContract.View {

    /**
     * All visible text is looked up through this helper, using the key constants below.
     */
    private TrHelper trHelper = TrHelper.getInstance();

    private static final String TITLE_TEXT = "event_lock.label.unlock_event";
    private static final String HINT_TEXT = "event_lock.label.touch_sensor";
    private static final String BUTTON_TEXT = "event_lock.label.enter_master_password";
    private static final String NO_FINGERPRINT_REGISTERED_TEXT = "event_lock.error.fingerprint_setup_android";

    private FingerprintContract.UserActionListener userActionListener;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintCallback fingerprintCallback;

    public static FingerprintDialog newInstance() {
        return new FingerprintDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // The presenter constructor calls setCryptoObject on this dialog, so cryptoObject is
        // filled here, before onResume runs. If key generation or cipher setup fails, it stays
        // null and listening never starts.
        userActionListener = new FingerprintPresenter(Injection.provideLockDataRepository(), this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(trHelper.find(TITLE_TEXT));
        // The back key and outside touches do nothing, so only the master password button or a
        // successful scan closes the dialog.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);

        final TextView fingerprintHintTextView = view.findViewById(R.id.fingerprintHint);
        fingerprintHintTextView.setText(trHelper.find(HINT_TEXT));
        Button useMasterButton = view.findViewById(R.id.use_master_button);
        useMasterButton.setText(trHelper.find(BUTTON_TEXT));
        useMasterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hide();
            }
        });

        // Initialize FingerprintManager
        FingerprintManager fingerprintManager = (FingerprintManager) PrireRoApplication.getInstance()
                .getSystemService(Context.FINGERPRINT_SERVICE);
        FingerprintCallback.FingerprintUiHelperBuilder fingerprintUiHelperBuilder =
                new FingerprintCallback.FingerprintUiHelperBuilder(fingerprintManager);

        // Initialize the fingerprint icon and text
        fingerprintCallback = fingerprintUiHelperBuilder.build(
                (ImageView) view.findViewById(R.id.fingerprintIcon),
                (TextView) view.findViewById(R.id.fingerprintHint), this);

        // This has to run after fingerprintCallback is built, because it asks the callback whether
        // fingerprint authentication is available.
        showNoFingerprintAlertIfNecessary(view);

        return view;
    }

    private void showNoFingerprintAlertIfNecessary(View view) {
        if(!fingerprintCallback.isFingerprintAuthAvailable()){
            TextView noFingerPrintAlertTextView = view.findViewById(R.id.noFingerprintAlertTextView);
            noFingerPrintAlertTextView.setText(trHelper.find(NO_FINGERPRINT_REGISTERED_TEXT));
            noFingerPrintAlertTextView.setVisibility(View.VISIBLE);
        } else{
            view.findViewById(R.id.noFingerprintAlertTextView).setVisibility(View.GONE);
        }
    }

    @Override
    public Fragment getParentView() {
        // Returns null when the dialog was shown from an activity's fragment manager rather than a
        // fragment's child manager. In that case the presenter ignores a successful scan.
        return getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null cryptoObject means the presenter could not prepare the key or cipher, so the
        // sensor is never armed.
        if (cryptoObject != null) {
            fingerprintCallback.startListening(cryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listening while the dialog is paused. onResume restarts it with the same
        // cryptoObject.
        fingerprintCallback.stopListening();
    }

    @Override
    public void onAuthenticated() {
        // The presenter decides what unlocking means: it saves the fingerprint flag and dismisses
        // the lock screen.
        userActionListener.fingerprintAuthSuccess();
    }

    @Override
    public void onError() {

    }

    @Override
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        // Shows the dialog under a fixed tag in the given manager.
        show(fragmentManager, "fingerprint_dialog");
    }

    @Override
    public void hide() {
        // Listening stops before dismiss, so the sensor is released even though onPause will also
        // run.
        fingerprintCallback.stopListening();
        dismiss();
    }

}
