// Stand-in for the PDF engine's processor error types (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeProcessorErrorType {
    UNKNOWN, CANCELLED, WRITE_FAILED, INVALID_DOCUMENT
}
