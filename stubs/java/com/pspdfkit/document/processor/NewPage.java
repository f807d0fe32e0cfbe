// Stand-in for the PDF SDK's new page sizes (not served): called members only.
package com.pspdfkit.document.processor;

import com.pspdfkit.utils.Size;

public final class NewPage {

    /** A4 in PDF points. */
    public static final Size PAGE_SIZE_A4 = new Size(595f, 842f);

    private NewPage() {
    }
}
