// Stand-in for the PDF viewer SDK's licence connection setup (not served): called members only.
package com.pspdfkit.framework;

/**
 * Prepares the process for the pinned licence connection. There is nothing to prepare here: the
 * licence hosts (on the reserved .example domain) never answer, so every licence request fails.
 */
public final class LicenseConnectionSetup {
    private LicenseConnectionSetup() {
    }

    public static void prepare() {
    }
}
