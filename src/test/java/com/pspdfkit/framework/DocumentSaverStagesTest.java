package com.pspdfkit.framework;

import android.app.Application;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.prirero.android.pdf.TestPdfs;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Maybe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A save runs its stages in order: the listener is asked first, then told whether anything was saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentSaverStagesTest {

    private final List<String> stages = new ArrayList<>();

    @Test
    @SuppressWarnings("unchecked")
    public void aSaveAsksTheListenerThenReportsSavedOrNothingToSave() throws Exception {
        File pdf = TestPdfs.write(RuntimeEnvironment.application.getCacheDir(), "saved.pdf", new int[][]{{612, 792}}, new String[]{"Page"});
        PdfDocument document = PdfDocument.openDocument(RuntimeEnvironment.application, Uri.fromFile(pdf), null);
        DocumentSaver saver = new DocumentSaver(document, null, new DocumentSaver.DocumentSaveListener() {
            @Override public boolean onDocumentSave(@NonNull PdfDocument d, @NonNull DocumentSaveOptions o) { return stages.add("save"); }
            @Override public void onDocumentSaveCancelled(@NonNull PdfDocument d) { stages.add("cancelled"); }
            @Override public void onDocumentSaveFailed(@NonNull PdfDocument d, @NonNull Throwable t) { stages.add("failed"); }
            @Override public void onDocumentSaved(@NonNull PdfDocument d) { stages.add("saved"); }
        });
        document.getAnnotationProvider().addAnnotationToPage(new NoteAnnotation(0, new RectF(10, 40, 40, 10), "Hi", "Note"));

        save(saver);
        save(saver);

        assertEquals(Arrays.asList("save", "saved", "save", "cancelled"), stages);
        assertFalse(saver.isSaving());
    }

    @SuppressWarnings("unchecked")
    private static void save(DocumentSaver saver) {
        Maybe.fromCallable(new DocumentSaver.SaveOptionsSupplier(saver))
                .filter(new DocumentSaver.SaveGate(saver))
                .flatMapSingle(new DocumentSaver.SaveTargetSelector(saver))
                .subscribe(new DocumentSaver.SaveResultHandler(saver), new DocumentSaver.SaveErrorHandler(saver));
    }
}
