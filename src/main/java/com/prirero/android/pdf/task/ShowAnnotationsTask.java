/*
 * Puts the stored annotations of an annotations document back into an open PSPDFKit document and
 * reports each one added through ShowAnnotationsCallback. Highlights with saved selection rects
 * are rebuilt directly. Highlights without them get their rects built from highlighted-line
 * coordinates, and one with no lines is reported as an error instead. Notes are rebuilt as
 * fixed-size squares from their stored corner. All highlights are processed before any note, each
 * list in order.
 */
package com.prirero.android.pdf.task;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.HighlightAnnotation;
import com.prirero.android.models.pdf.TextAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ShowAnnotationsTask extends AsyncTask<AnnotationsDocument, Void, Void> {

    /**
     * Side, in page units, of the square used for every restored note, since the saved note keeps
     * only its left and bottom position.
     */
    private static final int NOTE_ICON_DIM = 30;

    private ShowAnnotationsCallback showAnnotationsCallback;
    private PdfDocument pspdfDocument;

    public ShowAnnotationsTask(@NonNull ShowAnnotationsCallback showAnnotationsCallback,
                               @NonNull PdfDocument pspdfDocument) {
        this.showAnnotationsCallback = Preconditions.checkNotNull(showAnnotationsCallback,
                "ShowAnnotationsCallback is NULL!");
        this.pspdfDocument = Preconditions.checkNotNull(pspdfDocument, "PSPDFDocument is NULL!");
    }

    @Override
    protected Void doInBackground(AnnotationsDocument... params) throws Exception {
        AnnotationsDocument annotationsDocument = params[0];
        showHighlightAnnotations(annotationsDocument.getHighlightAnnotations());
        showTextAnnotations(annotationsDocument.getTextAnnotations());
        return null;
    }

    private void showHighlightAnnotations(List<HighlightAnnotation> highlightAnnotationList) {
        for (HighlightAnnotation highlightAnnotation : highlightAnnotationList) {
            // A model with selection rects, such as one written by SaveAnnotationsTask, is used as
            // it is; otherwise the highlighted-lines fallback applies.
            if (highlightAnnotation.getSelectionRects() != null) {
                com.pspdfkit.annotations.HighlightAnnotation pspdfHighlightAnnotation = new com.pspdfkit.annotations
                        .HighlightAnnotation(highlightAnnotation.getPage(), highlightAnnotation.getSelectionRects());
                pspdfHighlightAnnotation.setColor(highlightAnnotation.getAndroidHighlightColor());
                pspdfDocument.getAnnotationProvider().addAnnotationToPage(pspdfHighlightAnnotation);
                showAnnotationsCallback.onHighlightAnnotationLoaded(pspdfHighlightAnnotation);
            } else {
                showMuPdfOrIosHighlightAnnotation(highlightAnnotation);
            }
        }
    }

    private void showMuPdfOrIosHighlightAnnotation(HighlightAnnotation highlightAnnotation) {
        ArrayList<HighlightAnnotation.HighlightedLine> highlightedLineArrayList = highlightAnnotation.getHighlightedLinesPersistent();

        if (highlightedLineArrayList.size() != 0) {
            List<RectF> selectionRects = new ArrayList<>();
            for (HighlightAnnotation.HighlightedLine highlightedLine : highlightedLineArrayList) {
                // Each line gives one rect, with x1, y2, x3 and y4 used as left, top, right and
                // bottom. Example: x1 10, y2 50, x3 90, y4 40 gives RectF(10, 50, 90, 40).
                selectionRects.add(new RectF(highlightedLine.x1, highlightedLine.y2, highlightedLine.x3, highlightedLine.y4));
            }
            com.pspdfkit.annotations.HighlightAnnotation pspdfHighlightAnnotation = new com.pspdfkit.annotations
                    .HighlightAnnotation(highlightAnnotation.getPage(), selectionRects);
            pspdfHighlightAnnotation.setColor(highlightAnnotation.getAndroidHighlightColor());
            // The built rects are also written back into the model, so from here on it carries
            // selection rects.
            highlightAnnotation.setSelectionRects(selectionRects);
            pspdfDocument.getAnnotationProvider().addAnnotationToPage(pspdfHighlightAnnotation);
            showAnnotationsCallback.onHighlightAnnotationLoaded(pspdfHighlightAnnotation);
        } else {
            // Only this annotation is skipped; the loop in showHighlightAnnotations goes on with
            // the next highlight.
            showAnnotationsCallback.onShowAnnotationsError("Cannot find any quad points!");
        }
    }

    private void showTextAnnotations(List<TextAnnotation> textAnnotationList) {
        for (TextAnnotation textAnnotation : textAnnotationList) {
            String icon = textAnnotation.getIconName();
            float left = textAnnotation.getXPersistent();
            float bottom = textAnnotation.getYPersistent();
            //NOTICE: note does not contain info about it's size, therefore we need to define it somehow
            float right = left + NOTE_ICON_DIM;
            float top = bottom + NOTE_ICON_DIM;
            // Example: a note saved at left 100 and bottom 200 gives RectF(100, 230, 130, 200),
            // with top taking the larger y value.
            RectF pageRect = new RectF(left, top, right, bottom);
            NoteAnnotation noteAnnotation = new NoteAnnotation(textAnnotation.getPage(),
                    pageRect,
                    textAnnotation.getContent(), icon);
            noteAnnotation.setColor(textAnnotation.getAndroidIconColour());
            pspdfDocument.getAnnotationProvider().addAnnotationToPage(noteAnnotation);
            showAnnotationsCallback.onTextAnnotationLoaded(noteAnnotation);
        }
    }

    public interface ShowAnnotationsCallback {
        void onHighlightAnnotationLoaded(@NonNull com.pspdfkit.annotations.HighlightAnnotation highlightAnnotation);
        void onTextAnnotationLoaded(@NonNull NoteAnnotation noteAnnotation);
        void onShowAnnotationsError(String error);
    }
}
