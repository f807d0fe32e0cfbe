package com.pspdfkit.forms;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.framework.DocumentReference;
import com.pspdfkit.framework.jni.NativeFormField;
import com.pspdfkit.framework.jni.NativeFormManager;
import com.pspdfkit.framework.jni.NativeTabOrder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all the form data. Queried from the {@code NativeFormManager} class
 * and held as a Java cache, as reading the data every time we need it
 * would take much longer (since it has to go through JNI first).
 *
 * This is also the "source of truth" for constructing new {@code FormField} and {@code FormElement}
 * instances; the factory methods in this class create all those instances which should live in
 * memory simultaneously.
 *
 * This class keeps references to and lists of all {@code FormField} and {@code FormElement} instances.
 */
final class FormCache {
    @NonNull
    private final NativeFormManager formManager;

    /**
     * Fixed at construction from the provider list. Every per-provider list below has exactly this
     * many entries.
     */
    @IntRange(from = 1)
    private final int providerCount;

    @NonNull
    final DocumentReference document;

    // FormField data. The index in the list corresponds to the provider's index.

    @NonNull
    List<Map<String, FormField>> fieldMapsByProvider;

    @NonNull
    List<FormField> fields;

    // FormElement data. The index in the list corresponds to the provider's index.

    @NonNull
    List<SparseArray<FormElement>> elementsByProvider;

    @NonNull
    List<FormElement> elements;

    // Each element keeps a reference to its adjacent elements in the tab order.
    // This list keeps each provider's tab order, indexed by provider; if a provider has no
    // elements in its tab order, the corresponding list is empty.
    @NonNull
    List<List<FormElement>> tabOrderByProvider;

    /**
     * Builds the internal form data cache from the attached {@code document}.
     */
    FormCache(@NonNull DocumentReference document, @NonNull NativeFormManager formManager) {
        // Prepare all containers for the form data.
        this.document = document;
        this.formManager = formManager;

        // Each per-provider list gets one entry per provider before loading. This way the get(i)
        // and set(i) calls below stay in range for any valid provider index.
        providerCount = document.getDocumentProviders().size();
        fieldMapsByProvider = new ArrayList<>(providerCount);
        fields = new ArrayList<>();

        elementsByProvider = new ArrayList<>(providerCount);
        elements = new ArrayList<>();

        tabOrderByProvider = new ArrayList<>(providerCount);

        // Add empty containers for each provider.
        for (int i = 0; i < providerCount; i++) {
            fieldMapsByProvider.add(new HashMap<String, FormField>());
            elementsByProvider.add(new SparseArray<FormElement>());
            // Starts empty so linkAdjacentProviders can test providers not yet linked. The shared
            // empty list is immutable, so linkTabOrder replaces it with set() instead of adding to
            // it.
            tabOrderByProvider.add(Collections.<FormElement>emptyList());
        }

        // Load all form data.
        loadFormFields();
        // Order matters: elements are built from the fields loaded into fieldMapsByProvider. Tab
        // orders are then linked from the elements stored in elementsByProvider.
        createAllFormElements();
        linkAllTabOrders();
    }

    /**
     * Creates an instance of the corresponding {@link FormField} subtype from a {@link NativeFormField}.
     */
    @NonNull
    static FormField createFormField(@NonNull DocumentReference document,
                                                    int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        // Each field type maps to its own subtype, which the casts in createFormElements rely on.
        // Unknown types get the plain FormField, and only signature fields also receive the
        // document.
        FormField formField;
        switch (nativeFormField.getType()) {
            case TEXT:
                formField = new TextFormField(documentProviderIndex, nativeFormField);
                break;
            case PUSHBUTTON:
                formField = new PushButtonFormField(documentProviderIndex, nativeFormField);
                break;
            case CHECKBOX:
                formField = new CheckBoxFormField(documentProviderIndex, nativeFormField);
                break;
            case RADIOBUTTON:
                formField = new RadioButtonFormField(documentProviderIndex, nativeFormField);
                break;
            case LISTBOX:
                formField = new ListBoxFormField(documentProviderIndex, nativeFormField);
                break;
            case COMBOBOX:
                formField = new ComboBoxFormField(documentProviderIndex, nativeFormField);
                break;
            case SIGNATURE:
                formField = new SignatureFormField(document, documentProviderIndex, nativeFormField);
                break;
            default:
                formField = new FormField(documentProviderIndex, nativeFormField);
                break;
        }
        return formField;
    }

    /**
     * Queries the form field data for the attached {@code document} from the {@link NativeFormManager}.
     * This also builds the instances of the {@link FormField} classes (and any subtypes) for accessing the
     * form data, and stores them in the internal form data cache.
     */
    private void loadFormFields() {
        // A null result leaves the cache empty. The outer list is indexed by provider and must not
        // have more entries than providerCount, or fieldMapsByProvider.get(i) throws.
        ArrayList<ArrayList<NativeFormField>> formFieldDataByProvider = formManager.getFormFields();
        if (formFieldDataByProvider != null) {
            for (int i = 0; i < formFieldDataByProvider.size(); i++) {
                List<NativeFormField> formFieldsFromProvider = formFieldDataByProvider.get(i);

                Map<String, FormField> fieldsByFQN = fieldMapsByProvider.get(i);
                for (NativeFormField nativeFormField : formFieldsFromProvider) {
                    FormField formField = createFormField(document, i, nativeFormField);
                    // If a fully qualified name appears twice in one provider, the map keeps only
                    // the later field, while both stay in fields.
                    fieldsByFQN.put(formField.getFullyQualifiedName(), formField);
                    fields.add(formField);
                }
            }
        }
    }

    /**
     * Creates the {@code FormElement} instances for all of the {@link FormField}s in the document.
     * The internal data cache must already be filled with the form fields.
     * This automatically adds the resulting elements to the internal data cache.
     */
    private void createAllFormElements() {
        for (int i = 0; i < providerCount; i++) {
            Map<String, FormField> formFields = fieldMapsByProvider.get(i);
            if (formFields != null) {
                // Copied out of the map because createFormElements removes fields from that same
                // map while iterating the list.
                List<FormField> fields = new ArrayList<>(formFields.values());
                createFormElements(fields, i);
            } else {
                createFormElements(Collections.<FormField>emptyList(), i);
            }
        }
    }

    /**
     * Creates the {@code FormElement} instances for the {@link FormField}s in the given list.
     * All of the fields must belong to the given document provider, must have already been added
     * to the internal data cache and must correspond to actual form data in the document.
     * This automatically adds the resulting elements to the internal data cache.
     * Fields for which no widget was found are removed from the cache.
     *
     * @param fields the {@code FormField}s for which to create the {@code FormElement}s
     * @param providerIndex the document provider to which the fields belong
     */
    final void createFormElements(@NonNull List<FormField> fields, int providerIndex) {
        // Nothing to look up, so no pages are scanned.
        if (fields.isEmpty()) {
            return;
        }

        // Find the pages in which the field's elements are located.
        // We need to check all the pages of the provider if at least one field doesn't have page info stored with it.
        Set<Integer> pageSet = new HashSet<>();
        boolean isFullPageSearchRequired = false;
        // Native page numbers are relative to the provider; adding this offset gives the page
        // index in the shared layout. For example, a provider starting at page 10 with a widget on
        // its page 2 searches page 12.
        int pageOffsetFromSharedLayout = document.getPageOffset(providerIndex);
        for (FormField field : fields) {
            // A mismatch throws before the cache is modified.
            if (field.providerIndex != providerIndex) {
                throw new IllegalArgumentException("Inconsistent provider index when creating form elements");
            }

            List<Integer> formElementNumbers = field.getAnnotationObjectNumbers();
            for (Integer num : formElementNumbers) {
                Integer page = field.getNativeFormField().getPageForAnnotation(num);
                if (page != null) {
                    pageSet.add(page + pageOffsetFromSharedLayout);
                } else {
                    // At least one form field doesn't have page info,
                    // we need to check all the pages to find them.
                    isFullPageSearchRequired = true;
                    // Stops scanning only this field's numbers. The remaining fields are still
                    // checked for a matching provider.
                    break;
                }
            }
        }

        Observable<Integer> pageRange;
        if (isFullPageSearchRequired) {
            // Covers every page of the provider, with a count of last minus offset plus one. For
            // example, offset 10 and last page 14 give the five pages 10 to 14.
            pageRange = Observable.range(pageOffsetFromSharedLayout, document.getLastPageIndex(providerIndex) - pageOffsetFromSharedLayout + 1);
        } else {
            // Because this is a set, a page shared by several fields is read only once.
            pageRange = Observable.fromIterable(pageSet);
        }
        // Find all widgets and map their object numbers to their annotation instances.
        final List<Annotation> annotations = pageRange
                .flatMap(new Function<Integer, ObservableSource<Annotation>>() {
                    @Override
                    public ObservableSource<Annotation> apply(@NonNull Integer pageIndex) throws Exception {
                        return Observable.fromIterable(document.getAnnotationProvider().getAnnotations(pageIndex));
                    }
                })
                .filter(new Predicate<Annotation>() {
                    @Override
                    public boolean test(@NonNull Annotation annotation) throws Exception {
                        // The cast to WidgetAnnotation below depends on this filter.
                        return annotation.getType() == AnnotationType.WIDGET;
                    }
                })
                .toList()
                .blockingGet();
        // blockingGet above blocks the calling thread until every page's annotations are read. If
        // two widgets share an object number, the later one wins.
        SparseArray<WidgetAnnotation> widgetForObjectNumber = new SparseArray<>();
        for (Annotation annotation : annotations) {
            widgetForObjectNumber.put(annotation.getObjectNumber(), (WidgetAnnotation) annotation);
        }

        // Create and store the form elements.
        SparseArray<FormElement> elementsForProvider = elementsByProvider.get(providerIndex);
        for (FormField field : fields) {
            // Find the corresponding widget annotations.
            List<Integer> formElementNumbers = field.getAnnotationObjectNumbers();
            List<FormElement> formElements = new ArrayList<>(formElementNumbers.size());
            for (Integer num : formElementNumbers) {
                // Object numbers with no widget on the searched pages are skipped. A field keeps
                // whichever of its widgets were found.
                WidgetAnnotation widget = widgetForObjectNumber.get(num);
                if (widget != null) {
                    // Create and store the form element.
                    FormElement element;
                    // These casts hold because createFormField built the subtype matching the same
                    // type value.
                    switch (field.getType()) {
                        case TEXT:
                            element = new TextFormElement((TextFormField) field, widget);
                            break;
                        case PUSHBUTTON:
                            element = new PushButtonFormElement((PushButtonFormField) field, widget);
                            break;
                        case CHECKBOX:
                            element = new CheckBoxFormElement((CheckBoxFormField) field, widget);
                            break;
                        case RADIOBUTTON:
                            element = new RadioButtonFormElement((RadioButtonFormField) field, widget);
                            break;
                        case LISTBOX:
                            element = new ListBoxFormElement((ListBoxFormField) field, widget);
                            break;
                        case COMBOBOX:
                            element = new ComboBoxFormElement((ComboBoxFormField) field, widget);
                            break;
                        case SIGNATURE:
                            element = new SignatureFormElement((SignatureFormField) field, widget);
                            break;
                        default:
                            element = new UnknownFormElement(field, widget);
                            break;
                    }

                    formElements.add(element);
                    // Keyed by widget object number, which is how linkTabOrder looks up elements
                    // from the tab order IDs.
                    elementsForProvider.put(widget.getObjectNumber(), element);
                    elements.add(element);
                }
            }

            // Removal uses this.fields, the cache list, not the parameter list being iterated, so
            // the loop is not disturbed.
            if (formElements.isEmpty()) {
                // We have a field that has no associated widget, so drop it from the cache.
                this.fields.remove(field);
                Map<String, FormField> formFieldsForProvider = fieldMapsByProvider.get(field.providerIndex);
                if (formFieldsForProvider.containsKey(field.getFullyQualifiedName())) {
                    formFieldsForProvider.remove(field.getFullyQualifiedName());
                }
            } else {
                field.setFormElements(formElements);
            }
        }
    }

    /**
     * Returns null for an unknown name. A providerIndex outside 0 to providerCount - 1 throws
     * instead.
     */
    @Nullable
    final FormField getFormField(int providerIndex, @NonNull String fullyQualifiedName) {
        Map<String, FormField> formFields = fieldMapsByProvider.get(providerIndex);
        return formFields != null ? formFields.get(fullyQualifiedName) : null;
    }

    /**
     * Links up all of the existing tab order data in this document by setting the adjacent
     * elements for each of the elements in the tab order.
     */
    private void linkAllTabOrders() {
        for (int i = 0; i < providerCount; i++) {
            linkTabOrder(i);
        }
    }

    /**
     * Links up the existing tab order for one document provider by setting the adjacent elements
     * for each of the elements in the tab order. The elements at the start and the end
     * of the tab order for the provider are additionally linked to the elements in the tab order
     * of the adjacent provider(s), if any. This allows tab traversal between providers.
     *
     * <i>This method expects a completely updated {@code widgetIDs} array in the tab order data.</i>
     * @param providerIndex the index of the provider for which to link the tab order
     */
    final void linkTabOrder(int providerIndex) {
        // Requires createFormElements to have run for this provider, since IDs are matched against
        // elementsByProvider.
        NativeTabOrder tabOrder = formManager.getTabOrderForProvider(providerIndex);
        List<Integer> orderedNums = tabOrder.getWidgetIDs();
        // Returns without touching the stored tab order or any links, so an earlier order for this
        // provider stays in place.
        if (orderedNums == null || orderedNums.isEmpty()) {
            // No tab order data for this provider.
            return;
        }

        SparseArray<FormElement> elements = elementsByProvider.get(providerIndex);
        List<FormElement> orderedElements = new ArrayList<>(orderedNums.size());

        // Link the elements in the tab order.
        FormElement previousElement = null;
        for (Integer num : orderedNums) {
            FormElement element = elements.get(num);
            // IDs with no cached element are skipped, so the elements on either side of a gap link
            // directly to each other.
            if (element != null) {
                // For the first element previousElement is null, which clears any earlier back
                // link.
                element.setPreviousElement(previousElement);
                if (previousElement != null) {
                    previousElement.setNextElement(element);
                }
                orderedElements.add(element);
                previousElement = element;
            }
        }
        // Replaces the placeholder or earlier list for this provider; linkAdjacentProviders reads
        // it right after.
        tabOrderByProvider.set(providerIndex, orderedElements);

        // Link the first and last elements in this provider's tab order to the surrounding providers.
        linkAdjacentProviders(providerIndex - 1, providerIndex);
        linkAdjacentProviders(providerIndex, providerIndex + 1);
    }

    /**
     * Links the last {@code FormElement} of the tab order of {@code first} (or the nearest non-empty
     * provider before it) to the first {@code FormElement} of the tab order of {@code second}
     * (or the nearest non-empty provider after it).
     * @param first the first provider for which to link the tab order(s)
     * @param second the second provider for which to link the tab order(s) - <code>second</code> = <code>first + 1</code>
     */
    private void linkAdjacentProviders(int first, int second) {
        int lastProvider = second;
        int firstProvider = first;
        // Check if the first and last providers are valid indices.
        if (firstProvider >= 0 && lastProvider < providerCount) {
            List<FormElement> previousTabOrderList = tabOrderByProvider.get(firstProvider);

            // If the provider's tab order is empty, iterate in descending order to find the first non-empty provider before it to link the tab order.
            while (firstProvider > 0 && previousTabOrderList.isEmpty()) {
                firstProvider--;
                previousTabOrderList = tabOrderByProvider.get(firstProvider);
            }

            if (!previousTabOrderList.isEmpty()) {
                List<FormElement> elements = tabOrderByProvider.get(lastProvider);

                // If the provider's tab order is empty, iterate in ascending order to find the first non-empty provider after it to link the tab order.
                while (lastProvider + 1 < providerCount && elements.isEmpty()) {
                    lastProvider++;
                    elements = tabOrderByProvider.get(lastProvider);
                }

                if (!elements.isEmpty()) {
                    FormElement lastFromPrev = previousTabOrderList.get(previousTabOrderList.size() - 1);
                    FormElement firstFromNext = elements.get(0);

                    lastFromPrev.setNextElement(firstFromNext);
                    firstFromNext.setPreviousElement(lastFromPrev);
                }
            }
        }
    }
}
