// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/** How a document is written back: password, permissions, version, incremental or full. */
public class DocumentSaveOptions {
    @Nullable private String password;
    @NonNull private EnumSet<DocumentPermissions> permissions;
    @NonNull private PdfVersion pdfVersion;
    private boolean incremental = true;

    public DocumentSaveOptions(@Nullable String password, @NonNull EnumSet<DocumentPermissions> permissions,
                               boolean incremental, @NonNull PdfVersion pdfVersion) {
        this.password = password;
        this.permissions = permissions;
        this.incremental = incremental;
        this.pdfVersion = pdfVersion;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @NonNull
    public EnumSet<DocumentPermissions> getPermissions() {
        return permissions;
    }

    @NonNull
    public PdfVersion getPdfVersion() {
        return pdfVersion;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }
}
