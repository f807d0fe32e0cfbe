/*
 * Prepares a fingerprint-gated cipher and acts on successful fingerprint unlocks. The constructor
 * generates an AES key in the Android Keystore that requires user authentication. It then loads
 * that key, initializes an AES/CBC/PKCS7 cipher for encryption and gives it to the view wrapped in
 * a CryptoObject. When authentication succeeds and the dialog's parent fragment is the lock screen
 * view, the presenter marks the stored lock data as using the fingerprint. It then hides the
 * dialog and dismisses the lock screen, and EventLockManager is notified once the dismissal
 * finishes.
 */
package com.prirero.android.lock.event.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.show.ShowLockContract;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Presenter for the {@link FingerprintDialog} dialog, implements logic and actions
 * for each user action related to the dialog.
 */

public class FingerprintPresenter implements FingerprintContract.UserActionListener {

    private static final String TAG = FingerprintPresenter.class.getSimpleName();
    private static final String KEYGENERATOR_PROVIDER = "AndroidKeyStore";
    private static final String KEYSTORE_ALIAS_NAME = "lock_key";
    /**
     * Builds "AES/CBC/PKCS7Padding". The block mode and padding must match those allowed by the
     * key spec in generateKey, or cipher init rejects the key.
     */
    private static final String CIPHER_TRASFORMATION = KeyProperties.KEY_ALGORITHM_AES
            + "/" + KeyProperties.BLOCK_MODE_CBC
            + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private LockDataRepository lockDataRepository;
    private FingerprintContract.View fingerprintView;

    private Cipher cipher;

    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintPresenter(@NonNull LockDataRepository lockDataRepository, @NonNull FingerprintContract.View fingerprintView ) {
        this.lockDataRepository = checkNotNull(lockDataRepository, "LockDataRepository is NULL!");
        this.fingerprintView = checkNotNull(fingerprintView, "FingerprintView is NULL!");
        try {
            // Each construction generates a new key under the same alias before the cipher reads
            // it back, so the key always exists when initCipher runs. Checked failures from either
            // step are logged and leave the view without a CryptoObject.
            generateKey();
            if (initCipher()){
                fingerprintView.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            }
        } catch (NoSuchProviderException | NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException | InvalidAlgorithmParameterException e) {
            PrireRoLog.e(TAG, "Fingerprint auth is not available, was not able to generate a key "
                    + e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void generateKey() throws NoSuchProviderException,
            NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException,
            InvalidAlgorithmParameterException {
        KeyStore  keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
        // Generating through the AndroidKeyStore provider stores the key under the alias below,
        // where initCipher later finds it.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYGENERATOR_PROVIDER);
        keyGenerator.init(new
                KeyGenParameterSpec.Builder(KEYSTORE_ALIAS_NAME,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        keyGenerator.generateKey();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        SecretKey key;
        try {
            // Reads the key back from the same provider and alias it was generated under. The key
            // has no password, so null is passed.
            KeyStore keyStore = KeyStore.getInstance(KEYGENERATOR_PROVIDER);
            keyStore.load(null);
            key = (SecretKey) keyStore.getKey(KEYSTORE_ALIAS_NAME, null);
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }

        try {
            cipher = Cipher.getInstance(CIPHER_TRASFORMATION);
            // Init in encrypt mode succeeds before any authentication. The sensor check gates the
            // cipher's actual use.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (InvalidKeyException e) {
            // InvalidKeyException is rethrown unchecked. The constructor's catch lists only
            // checked types, so this propagates out to onCreate. A missing algorithm or padding
            // instead returns false, and no CryptoObject is set.
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            return false;
        }
    }

    @Override
    public void fingerprintAuthSuccess(){
        // Acts only when the dialog's parent is the lock screen view, otherwise the success is
        // ignored.
        if(fingerprintView.getParentView() != null && fingerprintView.getParentView() instanceof ShowLockContract.View){
            setUseFingerprintInLockData();
            fingerprintView.hide();
            ShowLockContract.View lockView = (ShowLockContract.View) fingerprintView.getParentView();
            // When dismissal completes, lockDismissed shows the action bar unless a fullscreen
            // view is up, commits queued navigation fragments and broadcasts LOCK_REMOVED.
            lockView.dismiss(new ShowLockContract.View.ViewDismissedCallback() {
                @Override
                public void onDismissed(PrireRoActivity prireRoActivity) {
                    EventLockManager.getInstance().lockDismissed(prireRoActivity);
                }
            });
        }
    }

    private void setUseFingerprintInLockData() {
        LockData lockData = lockDataRepository.getUserData();
        if(lockData != null) {
            lockData.setUseFingerprint(true);
        }
        // The completion callback has nothing to do, so the save is not awaited before the dialog
        // is hidden.
        lockDataRepository.saveUserData(lockData, new LockDataRepository.SaveLockDataCallback() {
            @Override
            public void onLockDataSaved() {
                // no need to do anything here...
            }
        });
    }
}
