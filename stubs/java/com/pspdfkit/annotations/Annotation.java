// Stand-in for the PDF SDK's annotation model (not served): called members only.
// Holds its properties in plain fields; an annotation is attached once a provider gives it an object number.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.EnumSet;

public abstract class Annotation {

    private final AnnotationType type;
    int pageIndex;
    final RectF boundingBox = new RectF();
    int color;
    float alpha = 1f;
    float borderWidth = 1f;
    String contents;
    String name;
    String subject;
    String creator;
    Date createdDate;
    Date modifiedDate;
    int objectNumber = -1;
    Annotation inReplyTo;
    final EnumSet<AnnotationFlags> flags = EnumSet.noneOf(AnnotationFlags.class);
    com.pspdfkit.annotations.appearance.AppearanceStreamGenerator appearanceStreamGenerator;
    private final AnnotationInternal internal = new AnnotationInternal(this);

    protected Annotation(@NonNull AnnotationType type, int pageIndex) {
        this.type = type;
        this.pageIndex = pageIndex;
    }

    @NonNull
    public AnnotationType getType() { return type; }

    public int getPageIndex() { return pageIndex; }

    @NonNull
    public RectF getBoundingBox() { return new RectF(boundingBox); }

    /** Kept in PDF coordinates, as the SDK keeps it: left of right and top above bottom (y grows upwards). */
    public void setBoundingBox(@NonNull RectF rect) {
        boundingBox.set(Math.min(rect.left, rect.right), Math.max(rect.top, rect.bottom),
                Math.max(rect.left, rect.right), Math.min(rect.top, rect.bottom));
    }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public float getAlpha() { return alpha; }

    public void setAlpha(float alpha) { this.alpha = alpha; }

    public float getBorderWidth() { return borderWidth; }

    public void setBorderWidth(float borderWidth) { this.borderWidth = borderWidth; }

    @Nullable
    public String getContents() { return contents; }

    public void setContents(@Nullable String contents) { this.contents = contents; }

    @Nullable
    public String getName() { return name; }

    @Nullable
    public String getSubject() { return subject; }

    @Nullable
    public String getCreator() { return creator; }

    public void setCreator(@Nullable String creator) { this.creator = creator; }

    @Nullable
    public Date getCreatedDate() { return createdDate; }

    public void setCreatedDate(@Nullable Date date) { this.createdDate = date; }

    @Nullable
    public Date getModifiedDate() { return modifiedDate; }

    public void setModifiedDate(@Nullable Date date) { this.modifiedDate = date; }

    /** The object number in the document, -1 while the annotation is not attached. */
    public int getObjectNumber() { return objectNumber; }

    public boolean isAttached() { return objectNumber >= 0; }

    public boolean hasFlag(@NonNull AnnotationFlags flag) { return flags.contains(flag); }

    public boolean isReply() { return inReplyTo != null; }

    public void setInReplyTo(@Nullable Annotation parent) { this.inReplyTo = parent; }

    /** The annotation this one replies to, or null. */
    @Nullable
    public Annotation getInReplyTo() { return inReplyTo; }

    public boolean isResizable() { return true; }

    @Nullable
    public com.pspdfkit.annotations.appearance.AppearanceStreamGenerator getAppearanceStreamGenerator() { return appearanceStreamGenerator; }

    @NonNull
    public AnnotationInternal getInternal() { return internal; }

    /** A new unattached annotation of the same kind with the same properties. */
    abstract Annotation copyProperties();

    void copyBaseTo(Annotation other) {
        other.boundingBox.set(boundingBox);
        other.color = color;
        other.alpha = alpha;
        other.borderWidth = borderWidth;
        other.contents = contents;
        other.subject = subject;
        other.creator = creator;
        other.createdDate = createdDate;
        other.modifiedDate = modifiedDate;
        other.flags.addAll(flags);
    }
}
