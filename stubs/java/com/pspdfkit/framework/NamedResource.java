// Stand-in for the PDF SDK's NamedResource (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/** A resource of the rendering engine known by name (a cache); released once it is no longer used. */
public class NamedResource {
    @NonNull public final String name;
    private boolean released;

    NamedResource(@NonNull String name) {
        this.name = name;
    }

    public synchronized void release() {
        released = true;
    }
}
