/*
 * Runs one fingerprint authentication session and shows its progress in an icon and a text view.
 * startListening calls FingerprintManager.authenticate with a fresh CancellationSignal, but only
 * when hardware is present and a finger is enrolled. The framework then calls the four
 * AuthenticationCallback methods. Help and failure events show an error state, which
 * resetErrorTextRunnable undoes after ERROR_TIMEOUT_MILLIS. Success, and errors the session did
 * not cause itself, go to the Callback. Both views are held weakly, so each UI update first checks
 * that they can still be reached.
 */
package com.prirero.android.lock.app.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

import java.lang.ref.WeakReference;

@TargetApi (Build.VERSION_CODES.M)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    // Delay in milliseconds before an error state is reset to the hint, and before onError is
    // reported after a terminal error.
    private static final long ERROR_TIMEOUT_MILLIS = 1600;

    private static final String TOUCH_SENSOR_TEXT = "app_lock.label.touch_sensor";

    private static final String FINGERPRINT_NOT_RECOGNIZED_TEXT = "app_lock.error.fingerprint_not_recognized";

    // Held weakly so the framework's reference to this callback does not keep the dialog's views
    // alive; get() may return null at any time.
    private final WeakReference<ImageView> fingerprintImageWeak;

    private final Callback callback;

    private CancellationSignal cancellationSignal;

    private final FingerprintManager fingerprintManager;

    private WeakReference<TextView> textViewWeak;

    // Set by stopListening so the error that cancellation produces shows no message and does not
    // reach the Callback; cleared on each startListening.
    private boolean selfCancelled;

    private TrHelper trHelper = TrHelper.getInstance();

    // Private; instances are made through FingerprintUiHelperBuilder.build.
    private FingerprintCallback(FingerprintManager fingerprintManager,
                                ImageView icon,
                                TextView errorTextView,
                                Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.fingerprintImageWeak = new WeakReference<>(icon);
        this.textViewWeak = new WeakReference<>(errorTextView);
        this.callback = callback;
    }

    // Both checks are needed, because hardware with no enrolled finger cannot authenticate.
    public boolean isFingerprintAuthAvailable() {
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    // When isFingerprintAuthAvailable is false, no session starts and the icon is left unchanged.
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal is made for each session because a cancelled CancellationSignal stays
        // cancelled.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        fingerprintManager
                .authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);

        if (fingerprintImageWeak.get() != null) {
            fingerprintImageWeak.get().setImageResource(R.drawable.ic_fp_40px);
        }
    }

    // Acts only while a session signal exists; nulling it makes later calls do nothing until the
    // next startListening.
    public void stopListening() {
        if (cancellationSignal != null) {
            // Set before cancel() so that onAuthenticationError can filter out the error caused by
            // this cancellation.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // A terminal error ends the session. The message is shown, and onError is posted to the
        // icon's handler 1600 ms later so the text stays readable first. Nothing happens if the
        // icon view is gone.
        if (!selfCancelled && fingerprintImageWeak.get() != null) {
            showError(errString);
            fingerprintImageWeak.get()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    }, ERROR_TIMEOUT_MILLIS);

        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages do not end the session, which keeps listening.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger was read but not matched; the session stays active.
        showError(trHelper.findBundled(FINGERPRINT_NOT_RECOGNIZED_TEXT));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Success is passed on only while the text view is reachable, and the queued reset is
        // removed first so it does not run after unlocking.
        if (textViewWeak.get() != null) {
            textViewWeak.get().removeCallbacks(resetErrorTextRunnable);
            callback.onAuthenticated();
        }
    }

    // Needs both views. The pending reset is removed before a new one is posted, so repeated
    // errors keep the error shown until 1600 ms after the latest one, not the first.
    private void showError(CharSequence error) {
        if (textViewWeak.get() != null && fingerprintImageWeak.get() != null) {
            fingerprintImageWeak.get().setImageResource(R.drawable.ic_fingerprint_error);
            textViewWeak.get().setText(error);
            textViewWeak.get().setTextColor(
                    textViewWeak.get().getResources().getColor(R.color.warning_color, null));
            textViewWeak.get().removeCallbacks(resetErrorTextRunnable);
            textViewWeak.get().postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
        }
    }

    // Restores the idle look: hint colour, touch-sensor text and the normal icon.
    Runnable resetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {

            if ((textViewWeak.get() != null) && (fingerprintImageWeak.get() != null)) {
                textViewWeak.get().setTextColor(
                        textViewWeak.get().getResources().getColor(R.color.hint_color, null));
                textViewWeak.get().setText(trHelper.findBundled(TOUCH_SENSOR_TEXT));
                fingerprintImageWeak.get().setImageResource(R.drawable.ic_fp_40px);
            }
        }
    };

    // Receives the session outcome; onError arrives ERROR_TIMEOUT_MILLIS after a terminal error.
    public interface Callback {

        void onAuthenticated();

        void onError();
    }

    // Keeps the FingerprintManager so that callers only supply the views and the Callback when
    // building.
    public static class FingerprintUiHelperBuilder {

        private final FingerprintManager fingerPrintManager;

        public FingerprintUiHelperBuilder(FingerprintManager mFingerprintManager) {
            this.fingerPrintManager = mFingerprintManager;
        }

        public FingerprintCallback build(ImageView fingerprintIcon, TextView errorTextView,
                                         Callback callback) {
            return new FingerprintCallback(fingerPrintManager, fingerprintIcon, errorTextView, callback);
        }
    }
}
