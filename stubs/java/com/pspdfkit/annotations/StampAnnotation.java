// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class StampAnnotation extends Annotation {

    private byte[] imageData;
    private String subtext;
    private String localizedSubject;

    public StampAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable byte[] imageData) {
        super(AnnotationType.STAMP, pageIndex);
        setBoundingBox(boundingBox);
        this.imageData = imageData;
    }

    public StampAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String subject) {
        super(AnnotationType.STAMP, pageIndex);
        setBoundingBox(boundingBox);
        this.subject = subject;
    }

    /** The stamp's image, decoded from its data; null for a text stamp. */
    @Nullable
    public Bitmap getBitmap() {
        return imageData != null ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
    }

    @Nullable
    public String getSubtext() { return subtext; }

    public void setSubtext(@Nullable String subtext) { this.subtext = subtext; }

    @Nullable
    public String getLocalizedSubject() { return localizedSubject != null ? localizedSubject : subject; }

    public void setLocalizedSubject(@Nullable String localizedSubject) { this.localizedSubject = localizedSubject; }

    public void setSubject(@Nullable String subject) { this.subject = subject; }

    @Override
    Annotation copyProperties() {
        StampAnnotation copy = new StampAnnotation(pageIndex, boundingBox, imageData);
        copy.subtext = subtext;
        copy.localizedSubject = localizedSubject;
        return copy;
    }
}
