/*
 * A dialog that cannot be cancelled and lets the user unlock with a fingerprint or leave through
 * the master-password button. onCreate builds a FingerprintPresenter, whose constructor generates
 * the key and hands back a CryptoObject through setCryptoObject. onCreateView then inflates the
 * layout and builds the FingerprintCallback with the icon and hint views. Listening starts in
 * onResume, only once a CryptoObject exists, and stops in onPause and hide. A recognized finger
 * reaches onAuthenticated, which hands off to the presenter that closes this dialog and its parent
 * lock view.
 */
package com.prirero.android.lock.app.fingerprint;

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
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.Injection;

public class FingerprintDialog extends DialogFragment implements FingerprintCallback.Callback, FingerprintContract.View {

    private static final String TITLE_TEXT = "app_lock.label.unlock_event";

    private static final String BUTTON_TEXT = "app_lock.label.enter_master_password";

    private static final String HINT_TEXT = "app_lock.label.touch_sensor";

    private static final String NO_FINGERPRINT_REGISTERED_TEXT = "app_lock.error.fingerprint_setup_android";

    private FingerprintCallback fingerprintCallback;

    private FingerprintManager.CryptoObject cryptoObject;

    private TrHelper trHelper = TrHelper.getInstance();

    private FingerprintContract.UserActionListener userActionListener;

    public static FingerprintDialog newInstance () {
        return new FingerprintDialog();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);

        // The presenter's constructor calls setCryptoObject on this dialog, so cryptoObject is set
        // before onResume runs.
        userActionListener = new FingerprintPresenter(Injection.provideLockDataRepository(), this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(trHelper.findBundled(TITLE_TEXT));

        // Back press and outside touches cannot close the dialog; the only ways out are the button
        // and a successful authentication.
        setCancelable(false);

        View v = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        TextView fingerprintHintTextView = v.findViewById(R.id.fingerprintHint);
        fingerprintHintTextView.setText(trHelper.findBundled(HINT_TEXT));

        Button useMasterButton = v.findViewById(R.id.use_master_button);
        useMasterButton.setText(trHelper.findBundled(BUTTON_TEXT));
        // The button only closes the dialog; hide also stops the session.
        useMasterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                hide();
            }
        });

        FingerprintManager fingerprintManager = (FingerprintManager) PrireRoApplication.getInstance().getSystemService(
                Context.FINGERPRINT_SERVICE);

        FingerprintCallback.FingerprintUiHelperBuilder fingerprintUiHelperBuilder =
                new FingerprintCallback.FingerprintUiHelperBuilder(fingerprintManager);

        // The hint text view doubles as the error view, so errors replace the hint in place and
        // the callback's reset brings it back.
        fingerprintCallback = fingerprintUiHelperBuilder.build(
                (ImageView) v.findViewById(R.id.fingerprintIcon),
                (TextView) v.findViewById(R.id.fingerprintHint),
                this);

        // Must follow the build above, because it asks the new callback whether hardware and an
        // enrolled finger exist.
        showNoFingerprintAlertIfNecessary(v);

        return v;
    }

    /**
     * Shows a setup message when no fingerprint can be used, and hides the alert view otherwise.
     */
    private void showNoFingerprintAlertIfNecessary (View v) {
        if (!fingerprintCallback.isFingerprintAuthAvailable()) {
            TextView noFingerPrintAlertTextView = v.findViewById(R.id.noFingerprintAlertTextView);
            noFingerPrintAlertTextView.setText(trHelper.findBundled(NO_FINGERPRINT_REGISTERED_TEXT));
            noFingerPrintAlertTextView.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.noFingerprintAlertTextView).setVisibility(View.GONE);
        }
    }

    @Override
    public Fragment getParentView () {
        return getParentFragment();
    }

    @Override
    public void onResume () {
        super.onResume();

        // With no CryptoObject the presenter could not prepare a cipher, so the dialog stays open
        // without listening.
        if (cryptoObject != null) {
            fingerprintCallback.startListening(cryptoObject);
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        // Stops the session whenever the dialog leaves the foreground; onResume starts a new one.
        fingerprintCallback.stopListening();
    }

    @Override
    public void onAuthenticated () {
        // Called by FingerprintCallback once a finger is recognized.
        userActionListener.fingerprintAuthSuccess();
    }

    @Override
    public void onError () {

    }

    @Override
    public void setCryptoObject (FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public void show (FragmentManager fm) {
        // Tag under which the fragment is added.
        show(fm, "fingerprint_dialog");
    }

    @Override
    public void hide () {
        // The session stops at once, but dismiss() runs only from the callback given to
        // AppHelper.INSTANCE.onActivityVisible, not right away.
        fingerprintCallback.stopListening();
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> dismiss());
    }
}
