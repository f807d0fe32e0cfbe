// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

/** Where a document comes from: a file URI or a data provider, with its password. */
public class DocumentSource {
    @Nullable private final Uri fileUri;
    @Nullable private final DataProvider dataProvider;
    @Nullable private final String password;
    @Nullable private final String contentSignature;

    public DocumentSource(@NonNull Uri fileUri) {
        this(fileUri, null, null);
    }

    public DocumentSource(@NonNull Uri fileUri, @Nullable String password, @Nullable String contentSignature) {
        this.fileUri = fileUri;
        this.dataProvider = null;
        this.password = password;
        this.contentSignature = contentSignature;
    }

    public DocumentSource(@NonNull DataProvider dataProvider) {
        this(dataProvider, null, null);
    }

    public DocumentSource(@NonNull DataProvider dataProvider, @Nullable String password,
                          @Nullable String contentSignature) {
        this.fileUri = null;
        this.dataProvider = dataProvider;
        this.password = password;
        this.contentSignature = contentSignature;
    }

    public boolean isFileSource() {
        return fileUri != null;
    }

    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }

    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getContentSignature() {
        return contentSignature;
    }
}
