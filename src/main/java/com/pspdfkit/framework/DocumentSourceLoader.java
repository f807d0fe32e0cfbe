/*
 * Turns a list of document sources into a DocumentReference, lazily. loadSources returns a Single
 * whose callable first passes every source through resolveSource, then picks how to build the
 * reference from the resolved list. resolveSource returns non-file sources unchanged and rewrites
 * file URIs into asset-backed, content-resolver-backed or plain file sources. The rewritten
 * sources keep the password and content signature of the input.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.checkpoint.PdfDocumentCheckpointer;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.ContentResolverDataProvider;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This class contains all the logic needed to load provided document sources.
 * There can be a checkpointing logic applied if PdfDocumentCheckpointer.isCheckpointSupported()
 * returns true.
 */
public final class DocumentSourceLoader {

    public static Single<DocumentReference> loadSources(@NonNull Context context, @NonNull @Size(min = 1) List<DocumentSource> sources, @NonNull CheckpointConfig checkpointConfig) {

        // Only the application context is captured by the deferred callable, not the context
        // passed in.
        final Context appContext = context.getApplicationContext();

        // Nothing runs until subscription, on whatever scheduler the caller chooses; an
        // IOException from resolveSource reaches the subscriber as the Single's error.
        return Single.fromCallable(new Callable<DocumentReference>() {
            @Override public DocumentReference call() throws Exception {
                final ArrayList<DocumentSource> resolvedSources = new ArrayList<>(sources.size());
                for (int i = 0; i < sources.size(); i++) {
                    resolvedSources.add(resolveSource(appContext, sources.get(i)));

                }

                DocumentReference document;
                // Checkpointing applies only to a single supported source. Two sources always go
                // to fromSources, even if each one alone would support checkpoints.
                if (resolvedSources.size() == 1 && PdfDocumentCheckpointer.isCheckpointSupported(resolvedSources.get(0))) {
                    // The resolved source is given the configured checkpoint path before the
                    // reference is built with the same config.
                    DocumentSource checkpointedSource = PdfDocumentCheckpointer.setCheckpointPath(appContext, resolvedSources.get(0), checkpointConfig.checkpointPath);
                    document = DocumentReference.fromCheckpointedSource(checkpointedSource, checkpointConfig);
                } else {
                    document = DocumentReference.fromSources(resolvedSources);
                }
                return document;
            }
        });
    }

    @NonNull
    public static DocumentSource resolveSource(@NonNull Context context, @NonNull DocumentSource documentSource) throws IOException {
        if (documentSource.isFileSource()) {
            final Uri url = documentSource.getFileUri();
            assert url != null;

            // URIs that cannot be opened are rejected before any data provider is created.
            if (!PSPDFKit.isOpenableUri(context, url)) {
                throw new IOException("Uri " + url.toString() + "is not local file or content provider. Only local files are supported as documents at this moment.");
            }

            if (FileNames.isAssetUri(url)) {
                // Asset documents are read through an AssetDataProvider, using the part after the asset URI prefix.
                final AssetDataProvider dataProvider = new AssetDataProvider(url.toString().substring(22));
                return new DocumentSource(dataProvider, documentSource.getPassword(), documentSource.getContentSignature());
            } else {

                // First try to resolve the path.
                final String path = FileNames.resolvePath(context, url);
                // A null path means the URI has no filesystem path, so reading goes through the
                // content resolver.
                if (path == null) {

                    // File is not physically accessible in the filesystem so we need to use PSPDFKit internal DataProvider.
                    final ContentResolverDataProvider contentResolverDataProvider = new ContentResolverDataProvider(url);
                    return new DocumentSource(contentResolverDataProvider, documentSource.getPassword(), documentSource.getContentSignature());
                } else if (path.equals(url.getPath())) {

                    // The resolved path matches the URI's own path, so the input source is already
                    // usable and is returned as is.
                    return documentSource;
                } else {

                    // Otherwise the URI resolved to a different local path, and the new source
                    // reads that file directly.
                    return new DocumentSource(Uri.fromFile(new File(path)), documentSource.getPassword(), documentSource.getContentSignature());
                }
            }
        } else {
            // Sources that are not file sources need no resolution.
            return documentSource;
        }
    }


}
