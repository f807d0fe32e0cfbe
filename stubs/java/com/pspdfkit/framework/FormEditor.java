// Stand-in for the PDF SDK's form editor (not served): called members only.

package com.pspdfkit.framework;

/** Edits the form fields of one page; there is no form engine here, so pages have none. */
public class FormEditor {
}
