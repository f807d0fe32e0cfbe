// Stand-in for the PDF SDK's clipboard items (not served): called members only.
// Text copied from the system clipboard becomes a free text annotation to paste.
package com.pspdfkit.framework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;

public class FreeTextClipboardItem extends ClipboardItem {

    @Nullable public FreeTextAnnotation textAnnotation;

    public FreeTextClipboardItem(@NonNull FreeTextAnnotation annotation) {
        super(annotation);
        this.textAnnotation = annotation;
    }

    public FreeTextClipboardItem(@NonNull String text) {
        this(createTextAnnotation(text));
    }

    /** A free text annotation holding the text, in a default box on the first page. */
    @NonNull
    public static FreeTextAnnotation createTextAnnotation(@NonNull String text) {
        return new FreeTextAnnotation(0, new RectF(0f, 100f, 200f, 0f), text);
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return textAnnotation;
    }

    @Override
    public void clear() {
        super.clear();
        textAnnotation = null;
    }

    /** The text goes to the system clipboard as plain text. */
    @Override
    public void copyTo(@NonNull ClipboardManager manager) {
        if (textAnnotation != null && textAnnotation.getContents() != null) {
            manager.setPrimaryClip(ClipData.newPlainText("annotation", textAnnotation.getContents()));
        }
    }
}
