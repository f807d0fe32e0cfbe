// Stand-in for the PDF SDK's processor error (not served): called members only.
package com.pspdfkit.document.processor;

public class PdfProcessorException extends RuntimeException {

    public PdfProcessorException(String message) {
        super(message);
    }
}
