// Stand-in for the PDF SDK's internal document contract (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/** The internal side of an open document, as the note editor and annotation loaders reach it. */
public interface DocumentProvider {

    @NonNull
    DefaultAnnotationProvider getAnnotationProvider();
}
