package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.DocumentMetadata;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.forms.FormProvider;
import com.pspdfkit.framework.utilities.KeepAllowObfuscation;

/**
 * The default {@link DocumentProviders} for built-in providers.
 */
@KeepAllowObfuscation
public class DefaultProviderFactory implements DocumentProviders {

    /**
     * Returns a new {@link DefaultAnnotationProvider} native annotation provider instance. Library use only.
     *
     * @param documentReference A reference to the current document.
     */
    @NonNull
    @Override
    public AnnotationRectResolver getNativeProvider(@NonNull final DocumentReference documentReference) {
        // Every getter here builds a new provider on each call. Nothing is cached, so callers keep
        // the instance they need.
        return new DefaultAnnotationProvider(documentReference);
    }

    /**
     * Returns a new {@link BookmarkProvider} bookmark provider instance. Library use only.
     *
     * @param documentReference A reference to the current document.
     */
    @NonNull
    @Override
    public BookmarkProvider getBookmarkProvider(@NonNull final DocumentReference documentReference) {
        return new BookmarkProvider(documentReference);
    }

    /**
     * Returns a new FormProvider bound to the given document reference.
     */
    @NonNull
    @Override
    public FormProvider getFormProvider(@NonNull final DocumentReference documentReference) {
        return new FormProvider(documentReference);
    }

    @NonNull
    @Override
    public EmbeddedFilesProvider getEmbeddedFilesProvider(@NonNull DocumentReference documentReference) {
        // The embedded files provider is built from the implementation class, not the interface
        // type it is returned as.
        return new EmbeddedFilesProviderImpl(documentReference);
    }

    /**
     * Returns a new {@link DocumentMetadata} instance. Library use only.
     *
     * @param documentReference A reference to the current document.
     */
    @NonNull
    @Override
    public DocumentMetadata getDocumentMetadata(@NonNull final DocumentReference documentReference) {
        // Every metadata instance made here gets true as its second argument.
        return new DocumentMetadata(documentReference, true);
    }
}
