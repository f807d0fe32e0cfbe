// Stand-in for the PDF SDK's NamedResourceFactory (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

public class NamedResourceFactory {

    @NonNull
    public static NamedResource create(@NonNull String name) {
        return new NamedResource(name);
    }
}
