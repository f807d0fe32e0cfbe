// Stand-in for the PDF SDK's forms model (not served): called members only.
// Receives the engine's form events and hands them to the provider's listeners.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.DocumentReference;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeFormField;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FormObserver {

    @NonNull private final FormProvider formProvider;
    @NonNull private final DocumentReference document;
    public final List<FormListeners.OnFormFieldUpdatedListener> formFieldUpdatedListeners = new CopyOnWriteArrayList<>();
    public final List<FormListeners.OnFormTabOrderUpdatedListener> tabOrderUpdatedListeners = new CopyOnWriteArrayList<>();
    public final List<FormListeners.OnTextFormFieldUpdatedListener> textFormFieldUpdatedListeners = new CopyOnWriteArrayList<>();
    public final List<FormListeners.OnButtonFormFieldUpdatedListener> buttonFormFieldUpdatedListeners = new CopyOnWriteArrayList<>();
    public final List<FormListeners.OnChoiceFormFieldUpdatedListener> choiceFormFieldUpdatedListeners = new CopyOnWriteArrayList<>();

    public FormObserver(@NonNull FormProvider formProvider, @NonNull DocumentReference document) {
        this.formProvider = formProvider;
        this.document = document;
    }

    /** A field was added: the tab order of the document changed. */
    public void formDidAddFormField(@NonNull NativeDocument nativeDocument, int providerIndex, @NonNull NativeFormField field) {
        for (FormListeners.OnFormTabOrderUpdatedListener listener : tabOrderUpdatedListeners) {
            listener.onFormTabOrderUpdated();
        }
    }
}
