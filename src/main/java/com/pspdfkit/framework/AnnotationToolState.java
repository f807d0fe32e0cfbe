/*
 * Holds a Parcelable snapshot of annotation-mode state: the active tool, the selected annotations,
 * a form element and a text selection. The annotations and the form element's annotation are kept
 * as AnnotationLoader objects, so they can be written into a Parcel and later turned back into
 * annotations against a document, as AnnotationResolver does.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationToolState implements Parcelable {
    @Nullable
    public final AnnotationTool tool;
    @NonNull
    public final List<AnnotationLoader> annotations;
    @Nullable
    public final AnnotationLoader formElement;
    @Nullable
    public final TextSelection textSelection;

    public AnnotationToolState(@Nullable AnnotationTool tool,
                        @NonNull List<Annotation> annotations,
                        @Nullable FormElement formElement,
                        @Nullable TextSelection textSelection) {
        this.tool = tool;
        // Only the form element's annotation is kept, wrapped like the selected annotations; a
        // null form element stays null.
        this.formElement = formElement != null ? new AnnotationLoader(formElement.getAnnotation()) : null;
        this.textSelection = textSelection;
        // Copied into a new list sized to the input, so later changes to the caller's list do not
        // affect this state.
        this.annotations = new ArrayList<>(annotations.size());

        for (final Annotation selectedAnnotation : annotations) {
            this.annotations.add(new AnnotationLoader(selectedAnnotation));
        }
    }

    protected AnnotationToolState(Parcel in) {
        String toolString = in.readString();
        // The tool travels as its enum name. A null string restores a null tool, and a name that
        // AnnotationTool does not know makes valueOf throw.
        tool = toolString != null ? AnnotationTool.valueOf(toolString) : null;
        annotations = in.createTypedArrayList(AnnotationLoader.CREATOR);
        formElement = in.readParcelable(AnnotationLoader.class.getClassLoader());
        textSelection = in.readParcelable(TextSelection.class.getClassLoader());
    }

    public static final Creator<AnnotationToolState> CREATOR = new Creator<AnnotationToolState>() {
        @Override
        public AnnotationToolState createFromParcel(Parcel in) {
            return new AnnotationToolState(in);
        }

        @Override
        public AnnotationToolState[] newArray(int size) {
            return new AnnotationToolState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: tool name, annotation
        // list, form element, then text selection.
        dest.writeString(tool != null ? tool.name() : null);
        dest.writeTypedList(annotations);
        dest.writeParcelable(formElement, flags);
        dest.writeParcelable(textSelection, flags);
    }
}
