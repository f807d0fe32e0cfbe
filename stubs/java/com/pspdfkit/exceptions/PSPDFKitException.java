// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.exceptions;

public class PSPDFKitException extends RuntimeException {
    public PSPDFKitException(String message) {
        super(message);
    }

    public PSPDFKitException(String message, Throwable cause) {
        super(message, cause);
    }
}
