/*
 * Prepares the keystore-backed cipher for fingerprint authentication and handles what follows a
 * recognized finger. The constructor generates an AES key under a fixed alias that requires user
 * authentication. It then initializes an AES/CBC/PKCS7 encryption cipher with that key and gives
 * the view a CryptoObject wrapping it; if key generation fails, the error is logged and the view
 * gets none. On success, when the dialog's parent is a lock view, it resets the remaining
 * attempts, records fingerprint use in the stored lock data, hides the dialog and dismisses the
 * lock view.
 */
package com.prirero.android.lock.app.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.app.show.ShowLockContract;
import com.prirero.android.lock.data.LockData;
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

public class FingerprintPresenter implements FingerprintContract.UserActionListener {

    private static final String TAG = FingerprintPresenter.class.getSimpleName();

    /**
     * Shared by generateKey and initCipher; the two must match or getKey finds no key.
     */
    private static final String KEYSTORE_ALIAS_NAME = "lock_key";

    private static final String KEYGENERATOR_PROVIDER = "AndroidKeyStore";

    /**
     * Must match the block mode and padding the key is restricted to in generateKey, or
     * cipher.init rejects the key.
     */
    private static final String CIPHER_TRASFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private AppLockDataRepository lockDataRepository;

    private FingerprintContract.View fingerprintView;

    private Cipher cipher;

    private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();

    @TargetApi ( Build.VERSION_CODES.M )
    public FingerprintPresenter (@NonNull AppLockDataRepository lockDataRepository
            , @NonNull FingerprintContract.View fingerprintView) {

        // Null arguments fail here with the given message, before any key work starts.
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "LockDataRepository is NULL!");
        this.fingerprintView = Preconditions.checkNotNull(fingerprintView, "FingerprintView is NULL!");

        try {
            // Runs each time a presenter is created, so a key is generated every time the dialog
            // is created.
            generateKey();
            // The CryptoObject is passed on only when the cipher is ready; without it, onResume
            // never starts listening.
            if (initCipher()) {
                fingerprintView.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            }
        } catch (NoSuchProviderException | NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException | InvalidAlgorithmParameterException e) {
            // The failure is only logged, and the view is left without a CryptoObject.
            PrireRoLog.e(TAG, "Fingerprint auth is not available, was not able to generate a key " + e);
        }
    }

    @TargetApi ( Build.VERSION_CODES.M )
    public void generateKey () throws
            NoSuchProviderException,
            NoSuchAlgorithmException,
            KeyStoreException,
            IOException,
            CertificateException,
            InvalidAlgorithmParameterException
    {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);

        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYGENERATOR_PROVIDER);

        // setUserAuthenticationRequired(true) lets the key be used only after the user
        // authenticates, which ties the cipher to the fingerprint session. Its use is limited to
        // encryption and decryption with CBC and PKCS7.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());

        keyGenerator.generateKey();
    }

    @TargetApi ( Build.VERSION_CODES.M )
    private boolean initCipher () {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYGENERATOR_PROVIDER);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEYSTORE_ALIAS_NAME, null);
            try {
                cipher = Cipher.getInstance(CIPHER_TRASFORMATION);

                cipher.init(Cipher.ENCRYPT_MODE, key);

            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                return false;
            }

            return true;
        } catch (KeyStoreException
                | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }
    
    @Override
    public void fingerprintAuthSuccess () {
        // Acts only when the dialog's parent fragment is a lock view; otherwise a success does
        // nothing here.
        if (fingerprintView.getParentView() != null
                && fingerprintView.getParentView() instanceof ShowLockContract.View) {
            
            // Attempts are reset and the lock data updated before the dialog is hidden and the
            // lock view dismissed.
            resetAppDataManager.resetLeftAttempts();
            setUseFingerprintInLockData();
            fingerprintView.hide();
            ((ShowLockContract.View) fingerprintView.getParentView()).dismiss(new ShowLockContract.View.ViewDismissedCallback() {
                @Override
                public void onDismissed (PrireRoActivity prireRoActivity) {
                    AppLockManager.getInstance().onLockDismissed(prireRoActivity);
                }
            });
            
        }
    }

    private void setUseFingerprintInLockData () {
        LockData lockData = lockDataRepository.getUserData();
        // Without stored lock data, nothing is updated or saved.
        if (lockData != null) {
            lockData.setUseFingerprint(true);
            lockDataRepository.saveUserData(lockData, new AppLockDataRepository.SaveLockDataCallback() {

                @Override
                public void onLockDataSaved () {

                }
            });
        }
    }

}
