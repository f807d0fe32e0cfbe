// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration.page;

public enum PageLayoutMode {
    SINGLE, DOUBLE, AUTO
}
