// Stand-in for the PDF SDK's signature encryption algorithms (not served): called members only.
package com.pspdfkit.signatures;

public enum EncryptionAlgorithm {
    RSA, DSA, ECDSA
}
