// Stand-in for the PDF engine's external signature hook (not served): called members only.
package com.pspdfkit.framework.jni;

public abstract class NativeExternalSignature {

    public abstract byte[] signData(byte[] data, NativeHashAlgorithm hashAlgorithm);

    public abstract NativeEncryptionAlgorithm encryptionAlgorithm();
}
