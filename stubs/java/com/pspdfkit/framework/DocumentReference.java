// Stand-in for the PDF SDK's internal document reference (not served): called members only.
// It stands between the public PdfDocument and the engine stand-in: it holds the sources, the document once opened,
// the document lock and a plain NativeDocument. Without an engine, rendering paints the page's background only.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeDocumentProvider;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.Scheduler;

public class DocumentReference implements DocumentProvider {

    private final List<DocumentSource> sources;
    private final ReentrantLock documentLock = new ReentrantLock();
    private final SchedulerProvider schedulers = new SchedulerProvider("pspdfkit-document");
    @Nullable private PdfDocument document;
    @Nullable private NativeDocument nativeDocument;

    protected DocumentReference(@NonNull List<DocumentSource> sources) {
        this.sources = new ArrayList<>(sources);
    }

    @NonNull
    public static DocumentReference fromSources(@NonNull List<DocumentSource> sources) {
        return new DocumentReference(sources);
    }

    @NonNull
    public static DocumentReference fromCheckpointedSource(@NonNull DocumentSource source, @NonNull CheckpointConfig config) {
        List<DocumentSource> sources = new ArrayList<>();
        sources.add(source);
        return new DocumentReference(sources);
    }

    /** A reference for an opened document. */
    @NonNull
    public static DocumentReference forDocument(@NonNull PdfDocument document) {
        List<DocumentSource> sources = new ArrayList<>();
        sources.add(document.getDocumentSource());
        DocumentReference reference = new DocumentReference(sources);
        reference.setDocument(document);
        return reference;
    }

    public synchronized void setDocument(@NonNull PdfDocument document) {
        this.document = document;
        this.nativeDocument = null;
    }

    @Nullable
    public synchronized PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return sources.get(0);
    }

    @Nullable
    public String getPassword() {
        return getDocumentSource().getPassword();
    }

    /** The annotations of the opened document. */
    @NonNull
    @Override
    public DefaultAnnotationProvider getAnnotationProvider() {
        PdfDocument doc = getDocument();
        if (doc == null) {
            throw new IllegalStateException("The document is not open yet.");
        }
        return doc.getAnnotationProvider();
    }

    @NonNull
    public ReentrantLock getDocumentLock() {
        return documentLock;
    }

    public int getPageCount() {
        PdfDocument doc = getDocument();
        return doc != null ? doc.getPageCount() : 0;
    }

    @NonNull
    public Size getPageSize(int pageIndex) {
        PdfDocument doc = getDocument();
        return doc != null ? doc.getPageSize(pageIndex) : new Size(0f, 0f);
    }

    /** The engine stand-in for this document: one provider per source, one media box per page. */
    @NonNull
    public synchronized NativeDocument getNativeDocument() {
        if (nativeDocument == null) {
            List<RectF> boxes = new ArrayList<>();
            for (int i = 0; i < getPageCount(); i++) {
                Size size = getPageSize(i);
                boxes.add(new RectF(0f, size.height, size.width, 0f));
            }
            nativeDocument = new NativeDocument(sources.size(), boxes);
        }
        return nativeDocument;
    }

    @NonNull
    public List<NativeDocumentProvider> getDocumentProviders() {
        return getNativeDocument().getDocumentProviders();
    }

    /** Every page belongs to the first provider: the stand-in opens one source. */
    public int getDocumentProviderIndex(int pageIndex) {
        return 0;
    }

    public int getPageOffset(int providerIndex) {
        return 0;
    }

    public int getLastPageIndex(int providerIndex) {
        return getPageCount() - 1;
    }

    public int getPageRotation(int pageIndex) {
        return 0;
    }

    @NonNull
    public Scheduler getScheduler(int priority) {
        return schedulers.getScheduler(priority);
    }

    @NonNull
    public Scheduler getRenderingScheduler(int priority) {
        return schedulers.getScheduler(priority);
    }

    /** The outline (bookmarks tree) of the document: the reader stand-in reads none, so it is empty. */
    @NonNull
    public List<Object> getOutlineItems() {
        return java.util.Collections.emptyList();
    }

    public boolean canSave() {
        return document != null && !sources.isEmpty() && sources.get(0).isFileSource();
    }

    @NonNull
    public NativeDocumentSaveOptions convertSaveOptions(@NonNull DocumentSaveOptions options) {
        return new NativeDocumentSaveOptions(null, true);
    }

    public boolean renderPage(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config, int requestId) {
        bitmap.eraseColor(config.backgroundColor);
        return true;
    }

    public boolean renderPageWithEngine(int pageIndex, @NonNull Bitmap bitmap, @NonNull RenderingEngine engine,
            @NonNull NativePageRenderingConfig config, int requestId) {
        return renderPage(pageIndex, bitmap, config, requestId);
    }

    public boolean renderPageRegion(int pageIndex, @NonNull Bitmap bitmap, int x, int y, int width, int height,
            @NonNull NativePageRenderingConfig config, int requestId) {
        return renderPage(pageIndex, bitmap, config, requestId);
    }

    /** Nothing runs in the background that could be cancelled. */
    public void cancelRendering(int pageIndex, int requestId) {
    }
}
