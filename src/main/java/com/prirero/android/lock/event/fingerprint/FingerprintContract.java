/*
 * Defines the contract between the fingerprint unlock dialog and its presenter. The view shows,
 * hides and receives a crypto object, and the listener is told when fingerprint authentication
 * succeeds.
 */
package com.prirero.android.lock.event.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fingerprint screen contract interface.
 */

public interface FingerprintContract {
    interface View {
        void show(FragmentManager fragmentManager);
        void hide();

        void setCryptoObject(FingerprintManager.CryptoObject cryptoObject);
        @Nullable
        Fragment getParentView();
    }

    interface UserActionListener {
        void fingerprintAuthSuccess();
    }

}
