/*
 * Resolves the annotations document for a navigation document and hands it to
 * LoadAnnotationCallback. When the nav document has an id, the stored document is fetched by that
 * id from the active event's database. When it has none, a new document tied to the parent id is
 * built. Failures thrown while reading reach onError and are passed to the callback's error
 * method.
 */
package com.prirero.android.pdf.task;

import com.google.common.annotations.VisibleForTesting;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;

public class LoadAnnotationDocumentTask extends AsyncTask<DocumentNavDoc, Void, AnnotationsDocument> {

    public static final String LOADING_ERROR = "annotations_loading_error";

    private LoadAnnotationCallback loadAnnotationCallback;
    private PrireRoApplication prireRoApplication;

    public LoadAnnotationDocumentTask(LoadAnnotationCallback loadAnnotationCallback) {
        // The application singleton is captured at construction; setPrireRoApplication can replace
        // it before the task runs.
        this.prireRoApplication = PrireRoApplication.getInstance();
        this.loadAnnotationCallback = loadAnnotationCallback;
    }

    @Override
    protected AnnotationsDocument doInBackground(DocumentNavDoc... params) throws Exception {
        // Reads the active event's database; a test can swap the application via
        // setPrireRoApplication.
        PrireRoDatabase db = prireRoApplication.getActiveEvent().getEventDatabase();

        DocumentNavDoc navDoc = params[0];
        String docId = navDoc.getDocId();
        AnnotationsDocument annotationsDocument;

        // A null docId skips the database entirely and builds an empty document; copying the
        // parent id keeps its link to the parent document.
        if (docId != null) {
            annotationsDocument = db.get(AnnotationsDocument.class, docId);
        } else {
            annotationsDocument = new AnnotationsDocument();
            annotationsDocument.setParentDocId(navDoc.getParentDocId());
        }

        return annotationsDocument;
    }

    @Override
    protected void onError(Throwable t) {
        loadAnnotationCallback.onAnnotationLoaderError(t);
    }

    @Override
    protected void onSuccess(AnnotationsDocument annotationsDocument) {
        loadAnnotationCallback.onAnnotationLoaderSuccess(annotationsDocument);
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    public interface LoadAnnotationCallback {

        void onAnnotationLoaderSuccess(AnnotationsDocument annotationsDocument);

        void onAnnotationLoaderError(Throwable t);
    }
}
