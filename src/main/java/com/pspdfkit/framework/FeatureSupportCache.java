/*
 * Caches answers to license feature checks and combines them with a PdfConfiguration or
 * PdfDocument to decide what views may offer. Each supports method asks the native license about
 * one feature the first time it is called. It stores the answer in a nullable Boolean and returns
 * that stored value until invalidateCache sets every field back to null. The can and is methods
 * layer configuration checks on top: annotation work needs the license flag plus the configuration
 * switch, and type or tool checks also consult the editable type and enabled tool lists. Every
 * method that reads, fills or resets the fields is synchronized on the instance, so a lazy fill
 * and a reset cannot interleave.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeLicense;
import com.pspdfkit.framework.jni.NativeLicenseFeatures;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;
import java.util.List;

/**
 * Contains optimized version of license checks called from views.
 */
public final class FeatureSupportCache {
    /**
     * Each of these fields uses null to mean the license has not been asked yet, and true or false
     * as the cached answer.
     */
    @Nullable private Boolean annotationEditing;
    @Nullable private Boolean textSelection;
    @Nullable private Boolean indexedFts;
    @Nullable private Boolean pdfCreation;
    @Nullable private Boolean documentEditing;
    @Nullable private Boolean acroForms;
    @Nullable private Boolean digitalSignatures;
    @Nullable private Boolean annotationReplies;
    @Nullable private Boolean imageDocument;

    public synchronized boolean supportsDigitalSignatures() {
        if (digitalSignatures == null) {
            // Only the first call, or the first after invalidateCache, reaches the native license;
            // it is asked with a one-element feature set. Unboxing on the return is safe because
            // the field was just assigned.
            digitalSignatures = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.DIGITAL_SIGNATURES));
        }
        return digitalSignatures;
    }

    public synchronized boolean supportsAnnotationEditing() {
        if (annotationEditing == null) {
            annotationEditing = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.ANNOTATION_EDITING));
        }
        return annotationEditing;
    }

    public synchronized boolean supportsImageDocument() {
        if (imageDocument == null) {
            imageDocument = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.IMAGE_DOCUMENT));
        }
        return imageDocument;
    }

    public synchronized boolean canEditAnnotations(@NonNull final PdfConfiguration configuration) {
        // Gives the same result as isAnnotationEditingAllowed.
        return isAnnotationEditingAllowed(configuration);
    }

    public synchronized boolean canCreateAnnotationType(@NonNull final PdfConfiguration configuration, @NonNull final AnnotationType type) {
        return isAnnotationTypeEditable(configuration, type);
    }

    public synchronized boolean isAnnotationEditingAllowed(@NonNull final PdfConfiguration configuration) {
        // The license flag is checked first, so a configuration is only consulted when the license
        // allows annotation editing.
        return supportsAnnotationEditing() && configuration.isAnnotationEditingEnabled();
    }

    public synchronized boolean isAnnotationTypeEditable(@NonNull final PdfConfiguration configuration, @NonNull final AnnotationType type) {
        boolean editingAllowed = isAnnotationEditingAllowed(configuration);
        if (editingAllowed) {
            List<AnnotationType> editableAnnotations = configuration.getEditableAnnotationTypes();
            // An empty list puts no restriction on types. For example, with the list [INK], a
            // HIGHLIGHT type gives false, but with an empty list it gives true.
            if (editableAnnotations.isEmpty() || editableAnnotations.contains(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean canUseAnnotationTool(@NonNull final PdfConfiguration configuration, @NonNull final AnnotationTool annotationTool) {
        boolean editingAllowed = isAnnotationEditingAllowed(configuration);
        if (editingAllowed) {
            List<AnnotationType> editableAnnotations = configuration.getEditableAnnotationTypes();
            // A tool whose annotation type is NONE passes the type filter whatever the list holds.
            // Every tool must then also pass the enabled-tool list, where an empty list again
            // means all tools.
            if (editableAnnotations.isEmpty() || annotationTool.toAnnotationType() == AnnotationType.NONE
                    || editableAnnotations.contains(annotationTool.toAnnotationType())) {
                List<AnnotationTool> enabledTools = configuration.getEnabledAnnotationTools();
                if (enabledTools.isEmpty() || enabledTools.contains(annotationTool)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean isAnnotationReplyAllowed(@NonNull final PdfConfiguration configuration) {
        // Replies count as allowed for any reply-features value other than DISABLED, as long as
        // the license supports replies.
        return supportsAnnotationReplies() && configuration.getAnnotationReplyFeatures() != AnnotationReplyFeatures.DISABLED;
    }

    public synchronized boolean supportsAcroForms() {
        if (acroForms == null) {
            acroForms = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.ACRO_FORMS));
        }
        return acroForms;
    }

    public synchronized boolean canEditForms(@NonNull final PdfConfiguration configurationProvider, @NonNull PdfDocument document) {
        // Either of the two permissions is enough, and the configuration must also have form
        // editing enabled.
        return (document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS)
                || document.hasPermission(DocumentPermissions.FILL_FORMS)) && configurationProvider.isFormEditingEnabled();
    }

    public synchronized boolean supportsTextSelection() {
        if (textSelection == null) {
            textSelection = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.TEXT_SELECTION));
        }
        return textSelection;
    }

    public synchronized boolean supportsIndexedFts() {
        if (indexedFts == null) {
            indexedFts = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.INDEXED_FTS));
        }
        return indexedFts;
    }

    public synchronized boolean supportsPdfCreation() {
        if (pdfCreation == null) {
            pdfCreation =  NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.PDF_CREATION));
        }
        return pdfCreation;
    }

    public synchronized boolean supportsDocumentEditing() {
        if (documentEditing == null) {
            documentEditing = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.DOCUMENT_EDITING));
        }
        return documentEditing;
    }


    public synchronized boolean supportsAnnotationReplies() {
        if (annotationReplies == null) {
            annotationReplies = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.ANNOTATION_REPLIES));
        }
        return annotationReplies;
    }

    // reset cache
    public synchronized void invalidateCache(){
        // After this reset, each supports method queries the native license again on its next
        // call.
        annotationEditing = null;
        textSelection = null;
        indexedFts = null;
        pdfCreation = null;
        documentEditing = null;
        acroForms = null;
        digitalSignatures = null;
        annotationReplies = null;
        imageDocument = null;
    }

}
