// Stand-in for the PDF SDK's RenderItem (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/** Content of an annotation that plays on its page (a media instance); prepared while the queue lets it hold a decoder. */
public class RenderItem {
    @NonNull public final Annotation annotation;
    public boolean prepared;

    public RenderItem(@NonNull Annotation annotation) {
        this.annotation = annotation;
    }
}
