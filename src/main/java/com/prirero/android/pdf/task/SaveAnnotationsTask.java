/*
 * Saves the annotations shown in the PDF viewer into an annotations document in the active event's
 * database. doInBackground converts each viewer highlight and note into the app's own models and
 * gives them to the document. It then runs the update, create and delete checks in that order. The
 * revision of the last update is held in a static field shared by every instance, so a repeated
 * save of the same revision skips the write. Database IOExceptions become LocalDbException 1207,
 * and onError logs the failure and shows error 1600.
 */
package com.prirero.android.pdf.task;

import com.google.common.annotations.VisibleForTesting;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.HighlightAnnotation;
import com.prirero.android.models.pdf.TextAnnotation;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveAnnotationsTask extends AsyncTask<AnnotationsDocument, Void, Void> {

    private static final String TAG = SaveAnnotationsTask.class.getSimpleName();

    /**
     * Shared by all instances for the life of the process; an update is skipped while the
     * document's revision equals the value held here. Example: after a document at revision r2 is
     * updated, a second save still carrying r2 writes nothing.
     */
    private static String documentRevision = "";

    private List<Annotation> annotationList;
    private List<HighlightAnnotation> highlightAnnotationList;
    private List<TextAnnotation> textAnnotationList;
    private PrireRoApplication prireRoApplication;

    public SaveAnnotationsTask(List<Annotation> annotationList) {
        this.highlightAnnotationList = new ArrayList<>();
        this.textAnnotationList = new ArrayList<>();
        this.prireRoApplication = PrireRoApplication.getInstance();
        this.annotationList = annotationList;
    }

    @Override
    protected Void doInBackground(AnnotationsDocument... params) throws Exception {
        AnnotationsDocument annotationsDocument = params[0];
        // Each annotation is tested against both types independently; annotations of any other
        // type are left out of the saved document.
        for (Annotation annotation : annotationList) {
            if (annotation instanceof com.pspdfkit.annotations.HighlightAnnotation) {
                storeHighlightAnnotation((com.pspdfkit.annotations.HighlightAnnotation) annotation);
            }

            if (annotation instanceof NoteAnnotation) {
                storeNoteAnnotation((NoteAnnotation) annotation);
            }
        }

        // The document is given the lists built here, so what is saved reflects only the
        // annotations passed to the constructor.
        annotationsDocument.setHighlightAnnotations(highlightAnnotationList);
        annotationsDocument.setTextAnnotations(textAnnotationList);

        processAnnotationDocument(annotationsDocument);

        return null;
    }

    /**
     * The same highlight rectangles are stored as both selection rects and selection points, and
     * the bounding box is stored as the selectable on-click area. ShowAnnotationsTask later
     * rebuilds a viewer highlight from the selection rects.
     */
    private void storeHighlightAnnotation(com.pspdfkit.annotations.HighlightAnnotation pspdfHighlightAnnotation) {
        HighlightAnnotation highlightAnnotationModel = new HighlightAnnotation();
        highlightAnnotationModel.setPage(pspdfHighlightAnnotation.getPageIndex());
        highlightAnnotationModel.setSelectionRects(pspdfHighlightAnnotation.getRects());
        highlightAnnotationModel.setSelectionPoints(pspdfHighlightAnnotation.getRects());
        highlightAnnotationModel.setSelectableOnClickArea(pspdfHighlightAnnotation.getBoundingBox());
        highlightAnnotationModel.setAndroidHighlightColor(pspdfHighlightAnnotation.getColor());
        highlightAnnotationList.add(highlightAnnotationModel);
    }

    /**
     * Only the note's left and bottom edges are kept, not its size; ShowAnnotationsTask rebuilds
     * the note as a fixed 30-unit square from this corner.
     */
    private void storeNoteAnnotation(NoteAnnotation noteAnnotation) {
        TextAnnotation textAnnotation = new TextAnnotation();
        textAnnotation.setPage(noteAnnotation.getPageIndex());
        textAnnotation.setXPersistent(noteAnnotation.getBoundingBox().left);
        textAnnotation.setYPersistent(noteAnnotation.getBoundingBox().bottom);
        textAnnotation.setContent(noteAnnotation.getContents());
        textAnnotation.setIconName(noteAnnotation.getIconName());
        textAnnotation.setAndroidIconColour(noteAnnotation.getColor());
        textAnnotationList.add(textAnnotation);
    }

    /**
     * Update runs only for a document that is not new and create only for a new one, each checked
     * at its own call. The empty check runs last, so a document left with no annotations is
     * deleted after whichever write applied.
     */
    private void processAnnotationDocument(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        updateAnnotationDocumentIntoDbIfNotNew(annotationsDocument);
        createAnnotationDocumentIntoDbIfNew(annotationsDocument);
        deleteAnnotationDocumentFromDbIfEmpty(annotationsDocument);
    }

    private void createAnnotationDocumentIntoDbIfNew(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        try {
            PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();
            PrireRoDatabase db = prireRoEvent.getEventDatabase();

            // A null database skips the write without an error, as in the update and delete steps.
            if (db != null && annotationsDocument.isNew()) {
                db.create(annotationsDocument);
            }
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
        }
    }

    private void updateAnnotationDocumentIntoDbIfNotNew(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        try {
            PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();
            PrireRoDatabase db = prireRoEvent.getEventDatabase();

            if (db != null && !annotationsDocument.isNew()) {
                if (!documentRevision.equals(annotationsDocument.getRevision())) {
                    String revision = annotationsDocument.getRevision();
                    db.update(annotationsDocument);
                    documentRevision = revision;
                }
            }
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
        }
    }

    private void deleteAnnotationDocumentFromDbIfEmpty(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        try {
            PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();
            PrireRoDatabase db = prireRoEvent.getEventDatabase();

            if (db != null && !annotationsDocument.hasAnnotations()) {
                db.delete(annotationsDocument);
            }
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
        }
    }

    @Override
    protected void onError(Throwable throwable) {
        super.onError(throwable);
        PrireRoLog.e(TAG, "Annotations were not saved: 1600", throwable);
        ErrorUiNotifier.showDialog(1600, "general.operation_failed");
    }

    @VisibleForTesting
    public List<Annotation> getAnnotationList() {
        return annotationList;
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    @VisibleForTesting
    public List<HighlightAnnotation> getHighlightAnnotationList() {
        return highlightAnnotationList;
    }

    @VisibleForTesting
    public List<TextAnnotation> getTextAnnotationList() {
        return textAnnotationList;
    }
}
