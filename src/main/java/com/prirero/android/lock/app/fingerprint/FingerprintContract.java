/*
 * Links the fingerprint dialog and its presenter: the presenter learns of success through
 * UserActionListener and drives the dialog through View, which exposes its parent fragment for
 * dismissal.
 */
package com.prirero.android.lock.app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface FingerprintContract {

    interface UserActionListener {
        void fingerprintAuthSuccess();
    }

    interface View {
        void setCryptoObject (FingerprintManager.CryptoObject cryptoObject);

        void show (FragmentManager fm);

        void hide ();

        @Nullable
        Fragment getParentView ();
    }
}
