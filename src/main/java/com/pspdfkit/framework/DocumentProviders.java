/*
 * Interface that hands out the per-document providers a caller needs for a given
 * DocumentReference: an annotation rectangle resolver, bookmarks, forms, embedded files and
 * document metadata, each annotated as never null.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.DocumentMetadata;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.forms.FormProvider;

public interface DocumentProviders {
    @NonNull
    public AnnotationRectResolver getNativeProvider(@NonNull DocumentReference document);

    @NonNull
    public BookmarkProvider getBookmarkProvider(@NonNull DocumentReference document);

    @NonNull
    public FormProvider getFormProvider(@NonNull DocumentReference document);

    @NonNull
    public EmbeddedFilesProvider getEmbeddedFilesProvider(@NonNull DocumentReference document);

    @NonNull
    public DocumentMetadata getDocumentMetadata(@NonNull DocumentReference document);
}
