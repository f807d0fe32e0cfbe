/*
 * Derives an AES-128 key from a passphrase with PBKDF2 over SHA-256, then encrypts strings to
 * Base64 with the trailing '=' removed and decrypts them back. It uses an AES/CCM cipher from the
 * provider registered as "BC". The constructor fixes the key, the cipher and the IV once. Encrypt
 * and decrypt each re-initialise that one shared cipher before use, so one instance must not run
 * both at once from two threads.
 */
package com.prirero.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Base64;

public class AESEncryption {
	private static final String IV = "aabbccddeeff1122";
	private static final String SALT = "";
	private static final String KEY_ALGORITHM = "AES";
	private final Cipher cipher;
	private final SecretKey secret;
	private final IvParameterSpec ips;
	
	/**
	 * Establish a encryption/decryption instance using the given passphrase
	 */
	public AESEncryption(String passphrase) throws NoSuchProviderException,
			UnsupportedEncodingException, NoSuchPaddingException,
			NoSuchAlgorithmException {

		PKCS5S2ParametersGenerator pGen = new PKCS5S2ParametersGenerator(
				new SHA256Digest());
		// The passphrase is hashed as UTF-8 bytes with 200 PBKDF2 iterations.
		pGen.init(passphrase.getBytes("UTF-8"), SALT.getBytes(), 200);
		// 128 is a length in bits, so the key is 16 bytes long.
		byte[] dk = ((KeyParameter) pGen.generateDerivedParameters(128))
				.getKey();
		secret = new SecretKeySpec(dk, KEY_ALGORITHM);
		cipher = Cipher.getInstance("AES/CCM/NoPadding", "BC");

		// The IV constant is Base64 text and is decoded to raw bytes here.
		byte[] raw = Base64.decode(IV.getBytes());

		ips = new IvParameterSpec(raw);
	}

	private String removePadding(String encrypted) {
		// Strips one or two trailing '=' characters, so "abcd==" becomes "abcd". Input shorter
		// than two characters makes substring throw StringIndexOutOfBoundsException.
		if (encrypted.substring(encrypted.length() - 2).equals("=="))
			return encrypted.substring(0, encrypted.length() - 2);
		else if (encrypted.substring(encrypted.length() - 1).equals("="))
			return encrypted.substring(0, encrypted.length() - 1);

		return encrypted;
	}

	private String addPadding(String encrypted) {
		// restore the padding up to the next multiple of four characters
		int add = (4 - encrypted.length() % 4) % 4;

		// Example: a 10-character string gets (4 - 10 % 4) % 4 = 2 '=' characters appended. A
		// 12-character string gets none.
		if (add > 0) {
			for (int i = 0; i < add; i++)
				encrypted += "=";
		}

		return encrypted;
	}

	public String encrypt(String data) throws InvalidAlgorithmParameterException,
			InvalidKeyException, UnsupportedEncodingException,
			BadPaddingException, IllegalBlockSizeException {
		// Each call re-initialises the cipher with the same key and IV before use. In CCM mode the
		// authentication tag is appended to the ciphertext.
		cipher.init(Cipher.ENCRYPT_MODE, secret, ips);
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));

		return removePadding(new String(Base64.encode(encrypted)));
	}

	public String decrypt(String encrypted)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException,
			UnsupportedEncodingException {

		cipher.init(Cipher.DECRYPT_MODE, secret, ips);
		byte[] bts = Base64.decode(addPadding(encrypted).getBytes());

		// In CCM mode, doFinal checks the tag and throws if the input was changed or was encrypted
		// under another key.
		return new String(cipher.doFinal(bts), "UTF-8");
	}

}
