// Stand-in for the PDF SDK's signature hash algorithms (not served): called members only.
package com.pspdfkit.signatures;

public enum HashAlgorithm {
    MD5, SHA160, SHA224, SHA256, SHA384, SHA512
}
