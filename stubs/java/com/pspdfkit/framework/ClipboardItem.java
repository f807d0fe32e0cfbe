// Stand-in for the PDF SDK's clipboard items (not served): called members only.
// An item holds the annotation that a paste copies.
package com.pspdfkit.framework;

import android.content.ClipboardManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

public class ClipboardItem {

    @Nullable protected Annotation annotation;

    public ClipboardItem(@Nullable Annotation annotation) {
        this.annotation = annotation;
    }

    @Nullable
    public Annotation getAnnotation() {
        return annotation;
    }

    public boolean hasItem() {
        return getAnnotation() != null;
    }

    /** Drops the held annotation. */
    public void clear() {
        annotation = null;
    }

    /** Puts the item on the system clipboard; a plain annotation has nothing the system can take. */
    public void copyTo(@NonNull ClipboardManager manager) {
    }
}
