/*
 * Uses Robolectric and PSPDFKit to verify the PDF screen opened from nav_slides_doc. It checks
 * that the note and highlight stored in the event database's annotations-slides document are
 * loaded and written back when the screen closes. The note's stored position and the highlight's
 * lines must stay unchanged across a second open and close. A save is detected by polling until
 * the stored document's revision differs from the one before. A second test renders the note's
 * page with annotations and checks the note's colour at its centre.
 */
package com.prirero.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.framework.FullPageRenderRequest;
import com.pspdfkit.framework.PageRenderer;
import com.pspdfkit.utils.Size;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static com.prirero.android.pdf.OpenDocumentNavTest.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The document screen restores the annotations that the event database holds for its document and saves them back when it closes,
 * each note where it was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsSyncTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; both tests activate the sample event against it.
        StandInServer.start();
    }

    @Test
    public void annotationsAreRestoredFromAndSavedToTheEventDatabase() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        ShowPdfFragment fragment = openDocumentNav(activity, "nav_slides_doc");
        // Revision of the seeded document, read before anything is saved, so a changed revision
        // later signals a save.
        String seededRevision = storedAnnotations().getRevision();

        // The lambda returns null until exactly two note or highlight annotations are loaded, then
        // returns the list.
        List<Annotation> restored = waitFor(() -> {
            List<Annotation> all = fragment.getDocument().getAnnotationProvider()
                    .getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT))
                    .toList().blockingGet();
            return all.size() == 2 ? all : null;
        });
        NoteAnnotation note = (NoteAnnotation) restored.stream().filter(a -> a instanceof NoteAnnotation).findFirst().get();
        assertEquals("Bring the agenda", note.getContents());
        // The highlight's rectangles are kept to compare against the second opening.
        List<RectF> lines = ((HighlightAnnotation) restored.stream().filter(a -> a instanceof HighlightAnnotation).findFirst().get())
                .getRects();

        // Leaving the screen saves what the document holds.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

        AnnotationsDocument saved = waitFor(() -> {
            AnnotationsDocument doc = storedAnnotations();
            // Null while the revision still matches the seeded one; the first changed document is
            // the save.
            return seededRevision.equals(doc.getRevision()) ? null : doc;
        });
        assertEquals(1, saved.getTextAnnotations().size());
        assertEquals("Bring the agenda", saved.getTextAnnotations().get(0).getContent());
        assertEquals(1, saved.getHighlightAnnotations().size());
        // The note's stored y of 600 must come back unchanged after the round trip.
        assertEquals(600f, saved.getTextAnnotations().get(0).getYPersistent(), 0f);

        // Opened and closed once more (a second later: the same nav tapped within a second opens once), the note
        // stays where it is stored and the highlight covers the same lines, and both keep so through the next close.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShowPdfFragment again = openDocumentNav(activity, "nav_slides_doc");
        // Waits until the note is restored on the second opening before the highlight's rectangles
        // are compared.
        waitFor(() -> again.getDocument().getAnnotationProvider().getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE))
                .toList().blockingGet().isEmpty() ? null : true);
        // Equal rectangles show the highlight was saved and restored without its lines shifting.
        assertEquals(lines, ((HighlightAnnotation) again.getDocument().getAnnotationProvider()
                .getAllAnnotationsOfType(EnumSet.of(AnnotationType.HIGHLIGHT)).blockingFirst()).getRects());
        activity.getSupportFragmentManager().beginTransaction().remove(again).commitNow();
        AnnotationsDocument savedAgain = waitFor(() -> {
            AnnotationsDocument doc = storedAnnotations();
            // Compares with the first save's revision, so only the second close's save ends this
            // wait.
            return saved.getRevision().equals(doc.getRevision()) ? null : doc;
        });
        // x 100, y 600 and line x1 72 must survive two save-and-restore cycles unchanged.
        assertEquals(100f, savedAgain.getTextAnnotations().get(0).getXPersistent(), 0f);
        assertEquals(600f, savedAgain.getTextAnnotations().get(0).getYPersistent(), 0f);
        assertEquals(72f, savedAgain.getHighlightAnnotations().get(0).getHighlightedLinesPersistent().get(0).x1, 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedNoteIsDrawnOnItsPage() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");
        NoteAnnotation note = waitFor(() -> (NoteAnnotation) fragment.getDocument().getAnnotationProvider()
                .getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE)).blockingFirst(null));
        // Page size in PDF points, used both as bitmap size and for flipping the y coordinate.
        Size page = fragment.getDocument().getPageSize(note.getPageIndex());
        // The page as the document view renders it: with every type of annotation.
        Bitmap rendered = PageRenderer.renderFullPage(new FullPageRenderRequest.FullPageRenderRequestBuilder(
                fragment.getDocument().getInternal(), note.getPageIndex())
                .withBitmap(Bitmap.createBitmap((int) page.width, (int) page.height, Bitmap.Config.ARGB_8888))
                .withBackgroundColor(Color.WHITE)
                .withRenderAnnotations(true)
                .withAnnotationTypes(new ArrayList<>(EnumSet.allOf(AnnotationType.class)))
                .build()).blockingGet();

        RectF box = note.getBoundingBox();
        // PDF y grows upward while bitmap rows grow downward, so the row is page height minus
        // centerY; a centre at 600 on a 792-high page is row 192.
        assertEquals(note.getColor(), rendered.getPixel((int) box.centerX(), (int) (page.height - box.centerY())));
    }

    private static AnnotationsDocument storedAnnotations() throws Exception {
        // Reads annotations-slides from the active event's database anew on each call, so polling
        // sees each new revision.
        return PrireRoApplication.getInstance().getActiveEvent().getEventDatabase()
                .get(AnnotationsDocument.class, "annotations-slides");
    }
}
