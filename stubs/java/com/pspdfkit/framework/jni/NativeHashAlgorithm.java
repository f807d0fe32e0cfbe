// Stand-in for the PDF engine's hash algorithms (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeHashAlgorithm {
    MD5, SHA160, SHA224, SHA256, SHA384, SHA512
}
