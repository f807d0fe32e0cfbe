package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.forms.exceptions.FormCreationFailedException;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.DocumentReference;
import com.pspdfkit.framework.AnnotationListUtils;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeFormField;
import com.pspdfkit.framework.jni.NativeFormFieldCreationResult;
import com.pspdfkit.framework.jni.NativeFormManager;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Manages all form field functionality in a document.
 *
 * @see FormField
 */
public class FormProvider {

    /** The assigned {@link DocumentReference} associated with this {@link FormProvider}. */
    private final @NonNull DocumentReference document;

    /** {@link NativeFormManager} associated with this {@link FormProvider}. */
    private final @NonNull NativeFormManager nativeFormManager;

    /** Listener which receives any change events regarding forms within this {@link FormProvider}. */
    private final @NonNull FormObserver formObserver;

    /** Size of the document's provider list, taken at construction. */
    private final int providerCount;

    /** Whether or not the form fields have pending changes. */
    boolean dirty;

    /** Lazily created form field cache. */
    @Nullable
    FormCache formCache;

    /**
     * The native form manager is created from this document's native document, and the observer is
     * bound to both this provider and the document.
     */
    public FormProvider(@NonNull final DocumentReference document) {
        this.document = document;
        // This counts document providers, not pages. It is fixed at construction and bounds the
        // provider search in getFormFieldWithFullyQualifiedName.
        this.providerCount = document.getDocumentProviders().size();

        nativeFormManager = NativeFormManager.create(document.getNativeDocument());
        formObserver = new FormObserver(this, document);

        // The observer is registered only under a forms license. Without one, no native change
        // events reach the registered listeners, and the public methods that check the license
        // throw.
        if (Analytics.getReviewStore().supportsAcroForms()) {
            nativeFormManager.registerFormObserver(formObserver);
        }
    }

    /**
     * Adds the form field, which is linked to the given fully qualified name,
     * to the document. Allows to create multiple child elements for e.g.
     * radio button groups, combo boxes or list boxes, so the user is
     * not restricted to a single form element per field.
     *
     * @param <T> {@link FormElementConfiguration} configuration type which will be used for creating the given form field.
     * @param fullyQualifiedName The fully qualified name of the form field, must not be null.
     * @param formElementConfigurations The list of child form element configurations which will be added to the new form field, must not be empty.
     * @return The created form field.
     */
    public @NonNull
    <T extends FormElementConfiguration>
    FormField addFormElementsToPage(final @NonNull String fullyQualifiedName,
            final @NonNull List<T> formElementConfigurations) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fullyQualifiedName, "Fully qualified name must not be null.");

        if (formElementConfigurations.isEmpty()) {
            throw new IllegalArgumentException("Form element list must not be empty.");
        }

        // As multiple children are possible for a single {@link FormField} object, all given
        // children must have the same type and belong to the same document provider.
        final int listSize = formElementConfigurations.size();
        // All validation runs before any widget is added, so a rejected list leaves the document's
        // annotations unchanged.
        for (int i = 0; i < listSize; i++) {
            final FormType type = formElementConfigurations.get(i).getFormType();
            if (type == FormType.UNDEFINED) {
                throw new IllegalArgumentException(
                        "Form elements with an undefined type cannot create a form field.");
            }
            // Comparing each element only to its predecessor is enough: if every neighbouring pair
            // matches, all elements share the first element's type and provider. For example,
            // types [TEXT, TEXT, CHECKBOX] fail at i = 2.
            if (listSize > 1 && i > 0) {
                if (type != formElementConfigurations.get(i - 1).getFormType()) {
                    throw new IllegalArgumentException(
                            "Form elements children of the same form field need to be the same type.");
                }
                // Elements on different pages are allowed, as long as those pages map to the same
                // document provider index.
                if (document.getDocumentProviderIndex(formElementConfigurations.get(i).getPageIndex())
                        != document.getDocumentProviderIndex(formElementConfigurations.get(i - 1).getPageIndex())) {
                    throw new IllegalArgumentException(
                            "All form annotations to add must be in the same document provider");
                }
            }
        }

        // These lists are index-aligned: entry i in each belongs to configuration i, and the
        // native call and the element creation below rely on that pairing.
        final List<NativeAnnotation> nativeAnnotations = new ArrayList<>(listSize);
        final List<WidgetAnnotation> widgetAnnotations = new ArrayList<>(listSize);
        final List<FormElement> formElements = new ArrayList<>(listSize);
        final List<String> partialNames = new ArrayList<>(listSize);

        // Create the annotations on the page and keep the new annotations for the native call.
        for (int i = 0; i < listSize; i++) {
            final WidgetAnnotation widget = new WidgetAnnotation(
                    formElementConfigurations.get(i).getPageIndex(),
                    formElementConfigurations.get(i).getBoundingBox());
            // Each widget is added to its page before its native annotation is read and before the
            // native field is created from those annotations.
            document.getAnnotationProvider().addAnnotationToPage(widget);
            nativeAnnotations.add(widget.getInternal().getNativeAnnotation());
            widgetAnnotations.add(widget);
            // The element index is passed to getPartialName. A null name becomes an empty string,
            // so the list keeps exactly one entry per annotation.
            partialNames.add(formElementConfigurations.get(i).getPartialName(i) != null
                    ? formElementConfigurations.get(i).getPartialName(i) : "");
        }

        // Call the native function to add the form field.
        final FormType formType = formElementConfigurations.get(0).getFormType();
        // The type of element 0 stands for the whole field, which holds only because the loop
        // above rejected mixed types. The native call receives a copy of the partial name list.
        final NativeFormFieldCreationResult creationResult = nativeFormManager.createAndInsertFormField(
                NativeConverters.formTypeToNativeFormType(formType), fullyQualifiedName,
                nativeAnnotations, new ArrayList<>(partialNames));

        // If the call fails, we need to let the user know.
        if (creationResult.getCreatedFormField() == null) {
            // A null created field signals failure. The native error message is passed on, and no
            // FormField is returned. The widgets added above are removed from their pages again.
            for (final WidgetAnnotation widget : widgetAnnotations) {
                document.getAnnotationProvider().removeAnnotationFromPage(widget);
            }
            throw new FormCreationFailedException(creationResult.getErrorMessage());
        }

        // Create children and attach them to the new form field.
        final int providerIndex = document.getDocumentProviderIndex(formElementConfigurations.get(0).getPageIndex());
        final NativeFormField field = creationResult.getCreatedFormField();

        final FormField formField;

        // UNDEFINED was already rejected above, so the default branch is reached only for a type
        // not listed here. Only the signature field also receives the document.
        switch (formType) {
            case CHECKBOX:
                formField = new CheckBoxFormField(providerIndex, field);
                break;
            case COMBOBOX:
                formField = new ComboBoxFormField(providerIndex, field);
                break;
            case LISTBOX:
                formField = new ListBoxFormField(providerIndex, field);
                break;
            case PUSHBUTTON:
                formField = new PushButtonFormField(providerIndex, field);
                break;
            case RADIOBUTTON:
                formField = new RadioButtonFormField(providerIndex, field);
                break;
            case SIGNATURE:
                formField = new SignatureFormField(document, providerIndex, field);
                break;
            case TEXT:
                formField = new TextFormField(providerIndex, field);
                break;
            default:
                throw new IllegalArgumentException(
                        "Cannot create a form field with an undefined type.");
        }

        // Element i is built from configuration i and widget i, which keeps each form element
        // attached to the widget created for it.
        for (int i = 0; i < listSize; i++) {
            final FormElement element =
                    formElementConfigurations.get(i).createFormElement(formField, widgetAnnotations.get(i));
            formElements.add(element);
        }
        formField.setFormElements(formElements);

        // Notify the observer about the new form field.
        formObserver.formDidAddFormField(document.getNativeDocument(), formField.documentProviderIndex, field);

        return formField;
    }

    /**
     * Async variant of {@link #addFormElementsToPage(String, List)}.
     */
    public @NonNull
    <T extends FormElementConfiguration>
    Single<FormField> addFormElementsToPageAsync(
            final @NonNull String fullyQualifiedName,
            final @NonNull List<T> formElementConfigurations) {
        // The license and null checks run when this method is called, not on subscription, so
        // these errors are thrown to the caller directly. The work itself runs on the document's
        // scheduler and repeats the checks there.
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fullyQualifiedName, "Fully qualified name must not be null.");
        AnnotationListUtils.checkNotNull(
                formElementConfigurations, "Form element configuration list must not be null.");

        return Single
                .fromCallable(new Callable<FormField>() {
                    @Override
                    public FormField call() throws Exception {
                        return addFormElementsToPage(fullyQualifiedName, formElementConfigurations);
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Adds the form field, which is linked to the given fully qualified name,
     * to the document. This method is a shorthand version of {@link #addFormElementsToPage(String, List)}.
     *
     * @see #addFormElementsToPage(String, List)
     */
    public @NonNull
    <T extends FormElementConfiguration>
    FormField addFormElementToPage(final @NonNull String fullyQualifiedName,
            final @NonNull T formElementConfiguration) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fullyQualifiedName, "Fully qualified name must not be null.");
        AnnotationListUtils.checkNotNull(formElementConfiguration,
                "Form element configuration must not be null.");

        // A single-element list always passes the type and provider checks. Only the
        // undefined-type check can still reject it.
        return addFormElementsToPage(fullyQualifiedName,
                Collections.singletonList(formElementConfiguration));
    }

    /**
     * Async variant of {@link #addFormElementToPage(String, FormElementConfiguration)}.
     */
    public @NonNull
    <T extends FormElementConfiguration>
    Single<FormField> addFormElementToPageAsync(
            final @NonNull String fullyQualifiedName,
            final @NonNull T formElementConfiguration) {
        // As in the list variant, argument errors are thrown here at call time. Creation failures
        // are delivered through the Single.
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fullyQualifiedName, "Fully qualified name must not be null.");
        AnnotationListUtils.checkNotNull(formElementConfiguration,
                "Form element configuration must not be null.");

        return Single
                .fromCallable(new Callable<FormField>() {
                    @Override
                    public FormField call() throws Exception {
                        return addFormElementsToPage(
                                fullyQualifiedName,
                                Collections.singletonList(formElementConfiguration));
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Gets all of the document's {@link FormField} objects.
     * @return {@link Single} emitting the list of all form fields in the document.
     */
    public @NonNull
    Single<List<FormField>> getFormFieldsAsync() {
        checkLicense();
        return Single
                .fromCallable(new Callable<List<FormField>>() {
                    @Override
                    public List<FormField> call() throws Exception {
                        return getFormFields();
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Blocking variant of {@link #getFormFieldsAsync()}.
     */
    public @NonNull
    List<FormField> getFormFields() {
        checkLicense();
        synchronized (this) {
            // The returned list is a read-only view of the cache's list, not a copy. The lock
            // guards only cache creation and the wrapping, not later reads through the view.
            return Collections.unmodifiableList(getFormCache().fields);
        }
    }

    /**
     * Gets a {@link FormField} object with the fully qualified name.
     * @param fullyQualifiedName The fully qualified name of the {@link FormField}.
     * @return {@link Maybe} with {@link FormField} or empty {@link Maybe}, if there is
     * no field with the given name.
     */
    public @NonNull
    Maybe<FormField> getFormFieldWithFullyQualifiedNameAsync(
            final @NonNull String fullyQualifiedName) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fullyQualifiedName, "Fully qualified name may not be null.");
        return Maybe
                .fromCallable(new Callable<FormField>() {
                    @Override
                    public FormField call() throws Exception {
                        return getFormFieldWithFullyQualifiedName(fullyQualifiedName);
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Blocking variant of {@link #getFormFieldWithFullyQualifiedNameAsync(String)}.
     */
    public @Nullable FormField getFormFieldWithFullyQualifiedName(
            final @NonNull String fullyQualifiedName) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fullyQualifiedName, "Fully qualified name may not be null.");
        // Providers are searched in index order, and the first provider holding a field with this
        // name wins.
        for (int i = 0; i < providerCount; i++) {
            FormField formField = getFormCache().getFormField(i, fullyQualifiedName);
            if (formField != null) return formField;
        }
        return null;
    }

    /**
     * Gets all of the document's {@link FormElement} objects.
     * @return {@link Single} emitting the list of all form elements in the document.
     */
    public @NonNull
    Single<List<FormElement>> getFormElementsAsync() {
        checkLicense();
        return Single
                .fromCallable(new Callable<List<FormElement>>() {
                    @Override
                    public List<FormElement> call() throws Exception {
                        return getFormElements();
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Blocking variant of {@link #getFormElementsAsync()}.
     */
    public @NonNull
    List<FormElement> getFormElements() {
        checkLicense();
        synchronized (this) {
            return Collections.unmodifiableList(getFormCache().elements);
        }
    }

    /**
     * Gets the form element for a given {@link WidgetAnnotation}.
     * @param annotation The {@link WidgetAnnotation} for which the form element should be returned.
     * @return {@link Maybe} with the assigned {@link FormElement} or an empty {@link Maybe}
     * if the widget has no corresponding form element.
     */
    public @NonNull
    Maybe<FormElement> getFormElementForAnnotationAsync(
            final @NonNull WidgetAnnotation annotation) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                annotation, "Widget annotation may not be null.");
        return Maybe
                .fromCallable(new Callable<FormElement>() {
                    @Override
                    public FormElement call() throws Exception {
                        return getFormElementForAnnotation(annotation);
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Blocking variant of {@link #getFormElementForAnnotationAsync(WidgetAnnotation)}
     */
    public @Nullable FormElement getFormElementForAnnotation(
            final @NonNull WidgetAnnotation annotation) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                annotation, "Widget annotation may not be null.");
        synchronized (this) {
            final FormCache cache = getFormCache();
            final int providerIndex = cache.document.getDocumentProviderIndex(annotation.getPageIndex());
            // The element is looked up first by the widget's document provider, then by the
            // annotation's object number within that provider.
            return cache.elementsByProvider.get(providerIndex).get(annotation.getObjectNumber());
        }
    }

    /**
     * Gets a {@link FormElement} object with the given field name.
     * @param fieldName The field name of the {@link FormElement}.
     * @return {@link Maybe} with a {@link FormElement} or empty
     * {@link Maybe}, if there is no element with that field name.
     */
    public @NonNull
    Maybe<FormElement> getFormElementWithNameAsync(final @NonNull String fieldName) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fieldName, "Field name may not be null.");
        return Maybe
                .fromCallable(new Callable<FormElement>() {
                    @Override
                    public FormElement call() throws Exception {
                        return getFormElementWithName(fieldName);
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Blocking variant of {@link #getFormElementWithNameAsync(String)}.
     */
    public @Nullable FormElement getFormElementWithName(final @NonNull String fieldName) {
        checkLicense();
        AnnotationListUtils.checkNotNull(
                fieldName, "Field name may not be null.");
        // This is a linear scan in cache order, and the first element whose name matches is
        // returned. Elements with a null name never match, because equals returns false for null.
        for (final FormElement element : getFormElements()) {
            if (fieldName.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    /**
     * This is the async variant of getTabOrder, run on the document's scheduler.
     */
    public @NonNull
    Single<List<FormElement>> getTabOrderAsync() {
        checkLicense();
        return Single
                .fromCallable(new Callable<List<FormElement>>() {
                    @Override
                    public List<FormElement> call() throws Exception {
                        return getTabOrder();
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * This is the blocking variant of getTabOrderAsync.
     */
    public @NonNull
    List<FormElement> getTabOrder() {
        checkLicense();
        // A new list is built under the lock, so callers may modify the result. Tab order is
        // concatenated per provider in provider order.
        List<FormElement> result = new ArrayList<>();
        synchronized (this) {
            final FormCache cache = getFormCache();
            for (final List<FormElement> page : cache.tabOrderByProvider) {
                result.addAll(page);
            }
        }
        return result;
    }

    /**
     * Adds a listener for listening on the general form data changes.
     *
     * @param listener A listener for events when any of the form data changes.
     */
    public void addOnFormFieldUpdatedListener(final @NonNull FormListeners.OnFormFieldUpdatedListener listener) {
        formObserver.formFieldUpdatedListeners.add(listener);
    }

    /**
     * Removes the listener which was added previously with
     * {@link #addOnFormFieldUpdatedListener}.
     *
     * @param listener The form data change listener which should be removed.
     */
    public void removeOnFormFieldUpdatedListener(final @NonNull FormListeners.OnFormFieldUpdatedListener listener) {
        formObserver.formFieldUpdatedListeners.remove(listener);
    }

    /**
     * Adds a listener for listening on the tab order changes.
     *
     * @param listener A listener for tab order changes.
     */
    public void addOnFormTabOrderUpdatedListener(
            final @NonNull FormListeners.OnFormTabOrderUpdatedListener listener) {
        formObserver.tabOrderUpdatedListeners.add(listener);
    }

    /**
     * Removes the tab order change listener which was added previously with
     * {@link #addOnFormTabOrderUpdatedListener}.
     *
     * @param listener The tab order listener which should be removed.
     */
    public void removeOnFormTabOrderUpdatedListener(
            final @NonNull FormListeners.OnFormTabOrderUpdatedListener listener) {
        formObserver.tabOrderUpdatedListeners.remove(listener);
    }

    /**
     * Adds a listener for listening on {@link TextFormField} data changes.
     *
     * @param listener A listener for data changes of text form fields.
     */
    public void addOnTextFormFieldUpdatedListener(
            final @NonNull FormListeners.OnTextFormFieldUpdatedListener listener) {
        formObserver.textFormFieldUpdatedListeners.add(listener);
    }

    /**
     * Removes the listener which was added previously with
     * {@link #addOnTextFormFieldUpdatedListener}.
     *
     * @param listener The text data change listener which should be removed.
     */
    public void removeOnTextFormFieldUpdatedListener(
            final @NonNull FormListeners.OnTextFormFieldUpdatedListener listener) {
        formObserver.textFormFieldUpdatedListeners.remove(listener);
    }

    /**
     * Adds a listener for listening on {@link ButtonFormField} data changes.
     *
     * @param listener A listener for data changes of button form fields.
     */
    public void addOnButtonFormFieldUpdatedListener(
            final @NonNull FormListeners.OnButtonFormFieldUpdatedListener listener) {
        formObserver.buttonFormFieldUpdatedListeners.add(listener);
    }

    /**
     * Removes the listener which was added previously with
     * {@link #addOnButtonFormFieldUpdatedListener}.
     *
     * @param listener The button data change listener which should be removed.
     */
    public void removeOnButtonFormFieldUpdatedListener(
            final @NonNull FormListeners.OnButtonFormFieldUpdatedListener listener) {
        formObserver.buttonFormFieldUpdatedListeners.remove(listener);
    }

    /**
     * Adds a listener for listening on {@link ComboBoxFormField}s
     * and {@link ListBoxFormField}s data changes.
     *
     * @param listener A listener for data changes of combobox or listbox form fields.
     */
    public void addOnChoiceFormFieldUpdatedListener(
            final @NonNull FormListeners.OnChoiceFormFieldUpdatedListener listener) {
        formObserver.choiceFormFieldUpdatedListeners.add(listener);
    }

    /**
     * Removes the listener which was added previously with
     * {@link #addOnChoiceFormFieldUpdatedListener}.
     *
     * @param listener The combobox or listbox data change listener which should be removed.
     */
    public void removeOnChoiceFormFieldUpdatedListener(
            final @NonNull FormListeners.OnChoiceFormFieldUpdatedListener listener) {
        formObserver.choiceFormFieldUpdatedListeners.remove(listener);
    }

    /**
     * Whether or not the form fields have pending changes.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Clears the dirty flag.
     */
    public void clearDirty() {
        // This uses the same lock as the cache accessors.
        synchronized (this) {
            dirty = false;
        }
    }

    /**
     * Returns the form cache, creating it on first access.
     *
     * @return The form cache of this provider.
     */
    final @NonNull FormCache getFormCache() {
        // Creation happens under the provider's lock, so concurrent first calls build only one
        // cache. The other methods lock on the same object.
        synchronized (this) {
            if (formCache == null) {
                formCache = new FormCache(document, nativeFormManager);
            }
            return formCache;
        }
    }

    /**
     * Checks for a valid license.
     */
    private static void checkLicense() {
        // The license is checked on every call rather than once, so each public entry point fails
        // the same way without it.
        if (!Analytics.getReviewStore().supportsAcroForms()) {
            throw new InvalidPSPDFKitLicenseException(
                    "Your license does not allow forms display and editing.");
        }
    }
}
