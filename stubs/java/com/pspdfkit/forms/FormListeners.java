// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

public final class FormListeners {

    private FormListeners() {
    }

    public interface OnFormFieldUpdatedListener {
        void onFormFieldUpdated(@NonNull FormField formField);
    }

    public interface OnFormTabOrderUpdatedListener {
        void onFormTabOrderUpdated();
    }

    public interface OnTextFormFieldUpdatedListener {
        void onTextFormFieldUpdated(@NonNull TextFormField formField);
    }

    public interface OnButtonFormFieldUpdatedListener {
        void onButtonFormFieldUpdated(@NonNull FormField formField);
    }

    public interface OnChoiceFormFieldUpdatedListener {
        void onChoiceFormFieldUpdated(@NonNull FormField formField);
    }
}
