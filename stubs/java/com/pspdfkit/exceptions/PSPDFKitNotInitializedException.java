// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.exceptions;

public class PSPDFKitNotInitializedException extends PSPDFKitException {
    public PSPDFKitNotInitializedException(String message) {
        super(message);
    }
}
