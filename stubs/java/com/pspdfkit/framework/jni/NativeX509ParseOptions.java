// Stand-in for the PDF engine's certificate parse options (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeX509ParseOptions {
    ALLOWCACERTIFICATES
}
