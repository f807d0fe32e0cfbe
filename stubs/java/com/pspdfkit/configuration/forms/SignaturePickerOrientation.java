// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration.forms;

public enum SignaturePickerOrientation {
    AUTOMATIC, LOCKED_LANDSCAPE, LOCKED_PORTRAIT
}
