// Stand-in for the PDF SDK's new-page factory of the document editor (not served): called members only.
package com.pspdfkit.document.editor.page;

/** Creates the pages that the document editor adds. */
public interface NewPageFactory {
}
