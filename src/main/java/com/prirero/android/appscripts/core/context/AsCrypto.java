/*
 * Gives scripts RSA encryption and decryption of a text message. Each operation runs in a Supplier
 * on executeAppScriptsWorkers, and its callback gets the pair (error, data). encrypt takes
 * "publicKey" and "message" and returns the ciphertext in Base64. decrypt takes "privateKey" and a
 * Base64 "message" and returns the plain text.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.utils.RSAEncryptionUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;

import java8.util.function.Supplier;

public class AsCrypto extends JsAwareObject {
    private static final String PUBLIC_KEY_PARAM = "publicKey";
    private static final String PRIVATE_KEY_PARAM = "privateKey";
    private static final String MESSAGE_PARAM = "message";

    public void encrypt(Map cryptoData, @NonNull AsFunction callBackFunction) {

        // The return in finally, together with catching Exception, means any failure (including a
        // missing key, which fails on toString) is reported as an error message in slot 0 instead
        // of being thrown.
        Supplier<Object[]> encrypter = () -> {

            // [0] error; [1] data
            Object[] functionParams = new Object[2];

            try {
                // TODO: Validate map keys exist

                String publicKeyString = cryptoData.get(PUBLIC_KEY_PARAM).toString();
                String message = cryptoData.get(MESSAGE_PARAM).toString();

                PublicKey publicKey = RSAEncryptionUtil.getPublicKeyFromString(publicKeyString);
                // Base64.DEFAULT inserts line breaks in long output; decrypt accepts them because
                // it decodes with the same flag.
                String encryptedMessage = Base64.encodeToString(RSAEncryptionUtil.encrypt(message, publicKey), Base64.DEFAULT);

                functionParams[1] = encryptedMessage;
            } catch (Exception e) {
                functionParams[0] = e.getMessage();
            } finally {
                return toArray(functionParams);
            }
        };

        executeAppScriptsWorkers(encrypter, callBackFunction);
    }

    public void decrypt(Map cryptoData, @NonNull AsFunction callBackFunction) {
        Supplier<Object[]> decrypter = () -> {
            // [0] error; [1] data
            Object[] functionParams = new Object[2];

            try {
                //TODO: validate keys

                String privateKeyString = cryptoData.get(PRIVATE_KEY_PARAM).toString();
                // The message must be Base64 in the form that encrypt produces; invalid input
                // makes decode throw IllegalArgumentException, which ends up in the error slot.
                byte[] messageEncrypted = Base64.decode(cryptoData.get(MESSAGE_PARAM).toString().getBytes(), Base64.DEFAULT);

                PrivateKey privateKey = RSAEncryptionUtil.getPrivateKeyFromString(privateKeyString);
                String decryptedMessage = RSAEncryptionUtil.decrypt(messageEncrypted, privateKey);

                functionParams[1] = decryptedMessage;
            } catch (Exception e) {
                functionParams[0] = e.getMessage();
            } finally {
                return toArray(functionParams);
            }
        };

        executeAppScriptsWorkers(decrypter, callBackFunction);
    }
}
