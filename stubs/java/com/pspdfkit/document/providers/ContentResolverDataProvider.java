// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document.providers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document from a URI: a file URI straight from the file, any other URI through the
 * content resolver of the context that the fragment opening it hands over.
 */
public class ContentResolverDataProvider extends InputStreamDataProvider {
    @NonNull private final Uri uri;
    @Nullable private Context context;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    /** The context whose content resolver reads non-file URIs. */
    public void setContext(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    @Override
    protected InputStream openInputStream() throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        if (context == null) {
            throw new IOException("No context to resolve " + uri);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    @Nullable
    @Override
    public String getTitle() {
        return uri.getLastPathSegment();
    }
}
