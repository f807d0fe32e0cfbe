// Stand-in for the PDF engine's encryption algorithms (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeEncryptionAlgorithm {
    RSA, DSA, ECDSA
}
