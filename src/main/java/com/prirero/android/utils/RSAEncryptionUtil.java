/*
 * Keeps one RSA public key and one RSA private key in static fields, and converts keys to and from
 * Base64 text. It encrypts and decrypts strings with RSA using OAEP padding with SHA-1 and MGF1.
 * The setters load keys from strings, the getters return them as Base64, and the presence checks
 * tell callers which keys are loaded. encrypt and decrypt take their key as an argument rather
 * than reading the stored fields.
 */
package com.prirero.android.utils;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import static com.google.common.base.Verify.verifyNotNull;

/**
 * Encryption and decryption using the RSA encryption algorithm
 */
public class RSAEncryptionUtil {
    private static final String TAG = RSAEncryptionUtil.class.getSimpleName();

    /**
     * Shared across the process and null until the matching setter succeeds.
     */
    private static PublicKey publicKey;
    private static PrivateKey privateKey;

    public static String getStringKeyRepresentation(Key key) {
        verifyNotNull(key, "Key is NULL!");

        // Base64.DEFAULT wraps lines, and Base64.decode with the same flag accepts them, so these
        // strings round-trip through the FromString methods.
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }

    public static String getPublicKeyStringRepresentation() {
        verifyNotNull(publicKey, "Public Key is NULL!");

        return Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);
    }

    public static String getPrivateKeyStringRepresentation() {
        verifyNotNull(privateKey, "Private Key is NULL!");

        return Base64.encodeToString(privateKey.getEncoded(), Base64.DEFAULT);
    }

    @Nullable
    public static PublicKey getPublicKeyFromString(String publicKeyString) throws Exception {
        try {
            byte[] publicBytes = Base64.decode(publicKeyString, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException nse) {
            PrireRoLog.e(TAG, nse.toString());
            throw nse;
        } catch (InvalidKeySpecException ikse) {
            PrireRoLog.e(TAG, ikse.toString());
            throw ikse;
        }
    }

    @Nullable
    public static PrivateKey getPrivateKeyFromString(String privateKeyString) throws Exception {
        try {
            byte[] publicBytes = Base64.decode(privateKeyString, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            return keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException nse) {
            PrireRoLog.e(TAG, nse.toString());
            throw nse;
        } catch (InvalidKeySpecException ikse) {
            PrireRoLog.e(TAG, ikse.toString());
            throw ikse;
        }
    }

    /**
     * Logs and swallows any failure, leaving the previous public key in place.
     * setPrivateKeyWithString, by contrast, passes its exception on.
     */
    public static void setPublicKeyWithString(String publicKeyString) {
        try {
            publicKey = getPublicKeyFromString(publicKeyString);
        } catch (Exception e) {
            PrireRoLog.e("EncryptionUtil", e.toString());
        }
    }

    public static void setPrivateKeyWithString(String privateKeyString) throws Exception {
        privateKey = getPrivateKeyFromString(privateKeyString);
    }

    /**
     * True only after both setters have succeeded at least once.
     */
    public static boolean areKeysPresent() {
        return privateKey != null && publicKey != null;
    }

    public static boolean isPublicKeyPresent() {
        return publicKey != null;
    }

    public static boolean isPrivateKeyPresent() {
        return privateKey != null;
    }

    // Encryption & decryption algorithm
    public static final String ALGORITHM = "RSA";

    public static byte[] encrypt(String text, PublicKey key) throws Exception {
        try {
            // With OAEP and SHA-1, the plaintext may be at most the key size minus 42 bytes, e.g.
            // 256 - 42 = 214 bytes for a 2048-bit key. Longer input makes doFinal throw, and the
            // exception is logged and rethrown. The text is encoded with the platform default
            // charset.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(text.getBytes());
        } catch (Exception e) {
            PrireRoLog.e(TAG, e.getMessage());
            throw e;
        }
    }

    public static String decrypt(byte[] text, PrivateKey key) throws Exception {
        byte[] dectyptedText = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            dectyptedText = cipher.doFinal(text);
        } catch (Exception ex) {
            PrireRoLog.e(TAG, ex.getMessage());
            throw ex;
        }

        // Decoded with the platform default charset, the same one encrypt uses for getBytes.
        return new String(dectyptedText);
    }
}
