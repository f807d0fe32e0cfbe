// Stand-in for the PDF SDK's Recyclable (not served): called members only.
package com.pspdfkit.framework;

/** A view that is reused: it drops its content when it goes back to the pool. */
public interface Recyclable {
    void recycle();
}
