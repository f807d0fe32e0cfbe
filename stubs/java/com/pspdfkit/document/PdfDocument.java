// Stand-in for the PDF viewer SDK (not served): a plain stand-in of its document, read without an engine.
package com.pspdfkit.document;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextBlock;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.ContentResolverDataProvider;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.framework.DefaultAnnotationProvider;
import com.pspdfkit.framework.DocumentReference;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;

/**
 * An open PDF document: its pages, their sizes and their text, and the annotations added while it
 * is open. It is read from the source once when opened; nothing here writes the file.
 */
public class PdfDocument {
    @NonNull private final DocumentSource documentSource;
    @NonNull private final PdfFileReader reader;
    @NonNull private final String uid;
    @Nullable private DefaultAnnotationProvider annotationProvider;
    @Nullable private DocumentReference internal;

    protected PdfDocument(@NonNull DocumentSource documentSource, @NonNull byte[] data) throws IOException {
        this.documentSource = documentSource;
        this.reader = new PdfFileReader(data);
        this.uid = md5(data);
    }

    /** Opens the document at a file or content URI, reading it on the calling thread. */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri uri, @Nullable String password)
            throws IOException {
        // The password only travels in the DocumentSource: the reader gets the bytes alone and
        // ignores it, unlike the SDK, which uses it to open encrypted documents.
        return openDocument(context, new DocumentSource(uri, password, null));
    }

    /** Opens the document of a source, reading it on the calling thread. */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull DocumentSource source)
            throws IOException {
        byte[] data;
        if (source.isFileSource()) {
            Uri uri = source.getFileUri();
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                data = readAll(new FileInputStream(new File(uri.getPath())));
            } else {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("Could not open " + uri);
                }
                data = readAll(in);
            }
        } else {
            DataProvider provider = source.getDataProvider();
            if (provider instanceof ContentResolverDataProvider) {
                ((ContentResolverDataProvider) provider).setContext(context);
            } else if (provider instanceof AssetDataProvider) {
                ((AssetDataProvider) provider).setContext(context);
            }
            try {
                long size = provider.getSize();
                data = provider.read(size, 0);
                if (data.length != size) {
                    byte[] exact = new byte[(int) size];
                    System.arraycopy(data, 0, exact, 0, (int) size);
                    data = exact;
                }
            } catch (IllegalStateException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return new PdfDocument(source, data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getTitle() {
        if (reader.title != null && !reader.title.isEmpty()) {
            return reader.title;
        }
        if (documentSource.isFileSource()) {
            return documentSource.getFileUri().getLastPathSegment();
        }
        return documentSource.getDataProvider().getTitle();
    }

    public int getPageCount() {
        return reader.pages.size();
    }

    /** The page's size in PDF points. */
    @NonNull
    public Size getPageSize(int pageIndex) {
        PdfFileReader.Page page = reader.pages.get(pageIndex);
        return new Size(page.width, page.height);
    }

    /** The page's label; this reader knows no label dictionaries, so it is the page number. */
    @Nullable
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        return substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : null;
    }

    /** The text that the page's content shows, in content order. */
    @NonNull
    public String getPageText(int pageIndex) {
        return reader.pages.get(pageIndex).text.toString().trim();
    }

    /** A piece of a page's text with where it starts in PDF points and its font size. */
    public static final class TextRun {
        @NonNull public final String text;
        public final float x;
        public final float y;
        public final float size;

        TextRun(@NonNull String text, float x, float y, float size) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    /** The page's text in runs that share a baseline and size, for drawing the page without an engine. */
    @NonNull
    public List<TextRun> getTextRuns(int pageIndex) {
        PdfFileReader.Page page = reader.pages.get(pageIndex);
        List<TextRun> runs = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        float[] start = null;
        float[] last = null;
        for (int i = 0; i < page.text.length(); i++) {
            char c = page.text.charAt(i);
            float[] p = page.positions.get(i);
            boolean breaks = c == '\n' || (last != null && (p[1] != last[1] || p[2] != last[2]));
            if (breaks && text.length() > 0) {
                runs.add(new TextRun(text.toString(), start[0], start[1], start[2]));
                text.setLength(0);
                start = null;
            }
            if (c != '\n') {
                if (start == null) {
                    start = p;
                }
                text.append(c);
            }
            last = p;
        }
        if (text.length() > 0) {
            runs.add(new TextRun(text.toString(), start[0], start[1], start[2]));
        }
        return runs;
    }

    /** The page's characters one by one, each a run of one character where the content stream puts it. */
    @NonNull
    public List<TextRun> getCharacters(int pageIndex) {
        PdfFileReader.Page page = reader.pages.get(pageIndex);
        List<TextRun> characters = new ArrayList<>();
        for (int i = 0; i < page.text.length() && i < page.positions.size(); i++) {
            float[] p = page.positions.get(i);
            characters.add(new TextRun(String.valueOf(page.text.charAt(i)), p[0], p[1], p[2]));
        }
        return characters;
    }

    @NonNull
    public PdfVersion getPDFVersion() {
        return PdfVersion.parse(reader.version);
    }

    @NonNull
    public EnumSet<DocumentPermissions> getPermissions() {
        // Always every permission, whatever the file allows, unlike the SDK, whose document
        // reports only the permissions its security settings grant.
        return EnumSet.allOf(DocumentPermissions.class);
    }

    public boolean hasPermission(@NonNull DocumentPermissions permission) {
        return getPermissions().contains(permission);
    }

    @NonNull
    public DocumentSaveOptions getDefaultDocumentSaveOptions() {
        return new DocumentSaveOptions(documentSource.getPassword(), getPermissions(), true, getPDFVersion());
    }

    /** The framework's handle on this document. */
    @NonNull
    public synchronized DocumentReference getInternal() {
        if (internal == null) {
            internal = DocumentReference.forDocument(this);
        }
        return internal;
    }

    /** The document's annotations (kept in memory while it is open). */
    @NonNull
    public synchronized DefaultAnnotationProvider getAnnotationProvider() {
        if (annotationProvider == null) {
            annotationProvider = (DefaultAnnotationProvider) new com.pspdfkit.framework.DefaultProviderFactory().getNativeProvider(getInternal());
        }
        return annotationProvider;
    }

    /** The files embedded in the document. */
    @NonNull
    public com.pspdfkit.document.files.EmbeddedFilesProvider getEmbeddedFilesProvider() {
        return new com.pspdfkit.framework.EmbeddedFilesProviderImpl(getInternal());
    }

    /** Only a document read from one writable source could be edited; this reader writes nothing into the file. */
    public boolean isValidForEditing() {
        return false;
    }

    /** Whether the annotations changed since the last save. */
    public synchronized boolean wasModified() {
        return annotationProvider != null && annotationProvider.isDirty();
    }

    /**
     * Saves the changes: the reader cannot write them into the PDF file, so they stay in memory
     * and only count as saved. True when there was something to save.
     */
    public synchronized boolean saveIfModified() throws IOException {
        if (!wasModified()) {
            return false;
        }
        annotationProvider.clearModified();
        return true;
    }

    @NonNull
    public Single<Boolean> saveIfModifiedAsync(@NonNull DocumentSaveOptions saveOptions) {
        return Single.fromCallable(this::saveIfModified);
    }

    /**
     * Finds the query in the page's text, ignoring case. Each match carries a snippet around it and
     * the rough PDF rectangle of its characters.
     */
    @NonNull
    public List<SearchResult> searchPage(int pageIndex, @NonNull String query) {
        if (query.isEmpty()) {
            return Collections.emptyList();
        }
        PdfFileReader.Page page = reader.pages.get(pageIndex);
        String text = page.text.toString();
        String haystack = text.toLowerCase(Locale.ROOT);
        String needle = query.toLowerCase(Locale.ROOT);
        List<SearchResult> results = new ArrayList<>();
        int from = 0;
        int found;
        while ((found = haystack.indexOf(needle, from)) >= 0) {
            List<RectF> rects = new ArrayList<>();
            RectF rect = null;
            for (int i = found; i < found + needle.length() && i < page.positions.size(); i++) {
                float[] p = page.positions.get(i);
                RectF glyph = new RectF(p[0], p[1] + p[2], p[0] + p[2] * 0.5f, p[1]);
                if (rect == null) {
                    rect = glyph;
                } else {
                    rect.left = Math.min(rect.left, glyph.left);
                    rect.right = Math.max(rect.right, glyph.right);
                    rect.top = Math.max(rect.top, glyph.top);
                    rect.bottom = Math.min(rect.bottom, glyph.bottom);
                }
            }
            if (rect != null) {
                rects.add(rect);
            }
            String match = text.substring(found, found + needle.length());
            TextBlock block = new TextBlock(pageIndex, new Range(found, needle.length()), match, rects);
            int snippetStart = Math.max(0, found - 20);
            int snippetEnd = Math.min(text.length(), found + needle.length() + 20);
            String snippet = text.substring(snippetStart, snippetEnd).replace('\n', ' ');
            results.add(new SearchResult(pageIndex, block,
                    new SearchResult.TextSnippet(snippet, new Range(found - snippetStart, needle.length()))));
            from = found + needle.length();
        }
        return results;
    }
}
