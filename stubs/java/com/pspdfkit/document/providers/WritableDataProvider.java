// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document.providers;

/** A data provider that can also take the document's bytes back. */
public interface WritableDataProvider extends DataProvider {
    boolean canWrite();
}
