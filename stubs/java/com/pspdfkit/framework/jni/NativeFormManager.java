// Stand-in for the PDF engine's form manager (not served): called members only.
// The stand-in engine reads no AcroForm: documents have no form fields, and creating one fails with a message.
package com.pspdfkit.framework.jni;

import com.pspdfkit.forms.FormObserver;

import java.util.ArrayList;
import java.util.List;

public final class NativeFormManager {

    private final NativeDocument document;
    private final List<FormObserver> observers = new ArrayList<>();

    private NativeFormManager(NativeDocument document) {
        this.document = document;
    }

    public static NativeFormManager create(NativeDocument document) {
        return new NativeFormManager(document);
    }

    public void registerFormObserver(FormObserver observer) {
        observers.add(observer);
    }

    /** One (empty) list of fields per document provider. */
    public ArrayList<ArrayList<NativeFormField>> getFormFields() {
        ArrayList<ArrayList<NativeFormField>> fields = new ArrayList<>();
        int providers = document != null ? document.getDocumentProviders().size() : 0;
        for (int i = 0; i < providers; i++) fields.add(new ArrayList<NativeFormField>());
        return fields;
    }

    public NativeTabOrder getTabOrderForProvider(int providerIndex) {
        return new NativeTabOrder(new ArrayList<Integer>());
    }

    public NativeFormFieldCreationResult createAndInsertFormField(NativeFormType type, String fullyQualifiedName,
            List<NativeAnnotation> widgets, ArrayList<String> partialNames) {
        return new NativeFormFieldCreationResult(null, "Form fields cannot be created without the PDF engine.");
    }
}
