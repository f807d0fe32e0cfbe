// Stand-in for the PDF SDK's annotation model (not served): called members only.
// The internal side of an annotation that the SDK's own classes reach through getInternal(). Without an engine
// no native annotation exists.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeAnnotation;

public final class AnnotationInternal {

    private final Annotation annotation;
    @Nullable private RectF contentSize;
    private int rotation;

    AnnotationInternal(@NonNull Annotation annotation) {
        this.annotation = annotation;
    }

    @Nullable
    public NativeAnnotation getNativeAnnotation() { return null; }

    @NonNull
    public Annotation getCopy() {
        Annotation copy = annotation.copyProperties();
        annotation.copyBaseTo(copy);
        return copy;
    }

    /** Nothing to write to: the stand-in has no native object. */
    public void synchronizeToNativeObjectIfAttached() {
    }

    /** Called by the provider that puts the annotation into a document under an object number. */
    public void onAttachToDocument(int objectNumber) { annotation.objectNumber = objectNumber; }

    public void onDetachedFromDocument() { annotation.objectNumber = -1; }

    /** The size of the content, or null while none is set (then the bounding box counts). */
    @Nullable
    public RectF getContentSize() { return contentSize == null ? null : new RectF(contentSize); }

    public void setContentSize(@NonNull RectF rect) { contentSize = new RectF(rect); }

    public int getRotation() { return rotation; }

    public void setRotation(int rotation) { this.rotation = rotation; }
}
