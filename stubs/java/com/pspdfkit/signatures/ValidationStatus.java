// Stand-in for the PDF SDK's signature validation states (not served): called members only.
package com.pspdfkit.signatures;

public enum ValidationStatus {
    VALID, WARNING, ERROR
}
