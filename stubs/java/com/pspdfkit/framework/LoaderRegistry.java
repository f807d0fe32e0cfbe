// Stand-in for the PDF viewer SDK's loader registry (not served): called members only.
package com.pspdfkit.framework;

/** Holds the global loaders; nothing is registered in this stand-in. */
public final class LoaderRegistry {
    public LoaderRegistry() {
    }
}
