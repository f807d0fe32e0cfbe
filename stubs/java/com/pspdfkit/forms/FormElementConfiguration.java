// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;

/** What a new form element of one type needs: its page, its rect and its name. */
public abstract class FormElementConfiguration {

    private final int pageIndex;
    @NonNull private final RectF boundingBox;
    @Nullable private final String name;

    protected FormElementConfiguration(int pageIndex, @NonNull RectF boundingBox, @Nullable String name) {
        this.pageIndex = pageIndex;
        this.boundingBox = new RectF(boundingBox);
        this.name = name;
    }

    public int getPageIndex() { return pageIndex; }

    @NonNull
    public RectF getBoundingBox() { return new RectF(boundingBox); }

    /** The partial name of the element at the index; the configured name, else one made from the index. */
    @Nullable
    public String getPartialName(int index) { return name != null ? name : "element" + index; }

    @NonNull
    public abstract FormType getFormType();

    @NonNull
    public abstract FormElement createFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation);
}
