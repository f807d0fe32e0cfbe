// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NoteAnnotation extends Annotation {

    private String iconName;

    public NoteAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String contents, @Nullable String iconName) {
        super(AnnotationType.NOTE, pageIndex);
        setBoundingBox(boundingBox);
        this.contents = contents;
        this.iconName = iconName;
    }

    @Nullable
    public String getIconName() { return iconName; }

    public void setIconName(@Nullable String iconName) { this.iconName = iconName; }

    @Override
    public boolean isResizable() { return false; }

    @Override
    Annotation copyProperties() { return new NoteAnnotation(pageIndex, boundingBox, contents, iconName); }
}
