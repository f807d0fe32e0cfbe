// Stand-in for the PDF SDK's internal document reference (not served): called members only.
// It stands between the public PdfDocument and the engine stand-in: it holds the sources, the document once opened,
// the document lock and a plain NativeDocument. Without an engine, rendering paints the page's background, its text
// and its annotations as plain shapes.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeConverters;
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

    /**
     * The boxes of the page's text inside a PDF rect, top above bottom, in text order. A character
     * is as wide as the reader advances it (half its size) and as high as its size above the
     * baseline; with mergeLines the characters that follow each other on one line make one box.
     * Empty when the document is not open or the page has no text there.
     */
    @NonNull
    public List<RectF> getTextRects(int pageIndex, @NonNull RectF pdfRect, boolean mergeLines) {
        List<RectF> rects = new ArrayList<>();
        PdfDocument doc = getDocument();
        if (doc == null || pageIndex < 0 || pageIndex >= doc.getPageCount()) {
            return rects;
        }
        RectF area = new RectF(pdfRect);
        area.sort();
        RectF box = new RectF();
        RectF line = null;
        PdfDocument.TextRun lineStart = null;
        for (PdfDocument.TextRun character : doc.getCharacters(pageIndex)) {
            if (character.text.trim().isEmpty()) {
                continue;
            }
            box.set(character.x, character.y, character.x + character.size * 0.5f, character.y + character.size);
            if (!RectF.intersects(area, box)) {
                line = null;
                continue;
            }
            if (mergeLines && line != null && lineStart.y == character.y && lineStart.size == character.size) {
                line.union(box);
                continue;
            }
            line = new RectF(box);
            lineStart = character;
            rects.add(line);
        }
        for (RectF rect : rects) {
            // PDF rects keep the greater y on top.
            float top = rect.bottom;
            rect.bottom = rect.top;
            rect.top = top;
        }
        return rects;
    }

    /** Saved changes stay in memory (see PdfDocument#saveIfModified), so every source can take them. */
    public boolean canSave() {
        return document != null && !sources.isEmpty();
    }

    @NonNull
    public NativeDocumentSaveOptions convertSaveOptions(@NonNull DocumentSaveOptions options) {
        return new NativeDocumentSaveOptions(null, true);
    }

    /**
     * Renders the whole page into the bitmap: the background, then the page's text where its content
     * stream puts it, in a plain font, scaled to the bitmap's width (a page without text shows its
     * number, so pages can be told apart), then the annotations of the types the config asks for.
     */
    public boolean renderPage(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config, int requestId) {
        bitmap.eraseColor(config.backgroundColor);
        PdfDocument doc = getDocument();
        if (doc == null || pageIndex < 0 || pageIndex >= doc.getPageCount()) {
            return true;
        }
        Canvas canvas = new Canvas(bitmap);
        Size pageSize = doc.getPageSize(pageIndex);
        float scale = bitmap.getWidth() / pageSize.width;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<PdfDocument.TextRun> runs = doc.getTextRuns(pageIndex);
        if (runs.isEmpty()) {
            paint.setColor(Color.LTGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.max(12f, bitmap.getWidth() / 12f));
            canvas.drawText(String.valueOf(pageIndex + 1), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
        }
        paint.setColor(Color.BLACK);
        for (PdfDocument.TextRun run : runs) {
            // PDF y grows upwards from the page's bottom.
            paint.setTextSize(Math.max(1f, run.size * scale));
            canvas.drawText(run.text, run.x * scale, (pageSize.height - run.y) * scale, paint);
        }
        if (config.renderAnnotations) {
            for (Annotation annotation : doc.getAnnotationProvider().getAnnotations(pageIndex)) {
                if (!config.annotationTypes.contains(NativeConverters.annotationTypeToNativeAnnotationType(annotation.getType()))) {
                    continue;
                }
                // A plain shape in the annotation's colour: a highlight's rects see-through, any other annotation's box.
                paint.setColor(annotation.getColor());
                List<RectF> shapes = new ArrayList<>();
                if (annotation instanceof HighlightAnnotation) {
                    paint.setAlpha(Color.alpha(annotation.getColor()) / 2);
                    shapes.addAll(((HighlightAnnotation) annotation).getRects());
                } else {
                    shapes.add(annotation.getBoundingBox());
                }
                for (RectF rect : shapes) {
                    // PDF rects keep the greater y on top.
                    canvas.drawRect(rect.left * scale, (pageSize.height - rect.top) * scale,
                            rect.right * scale, (pageSize.height - rect.bottom) * scale, paint);
                }
            }
        }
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
