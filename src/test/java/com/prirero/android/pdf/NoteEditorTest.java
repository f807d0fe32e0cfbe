/*
 * Finds a note annotation in the slides document and turns to its page. It maps the note's centre
 * from page to view coordinates and dispatches a tap there. It then waits for PSPDFKit's
 * annotation editor and for the editor's text field holding the note's text, and checks that the
 * field is disabled. Each wait goes through waitFor, which idles the main looper between probes,
 * because the document, page layout and editor are set up asynchronously.
 */
package com.prirero.android.pdf;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static com.prirero.android.pdf.OpenDocumentNavTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Tapping a note on the document screen opens the note editor with the note's text; without an annotation editing
 * licence the text can be read but not changed.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void tappingANoteShowsItReadOnly() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        ShowPdfFragment fragment = openDocumentNav(activity, "nav_slides_doc");
        // blockingFirst(null) yields null while there are no notes, so waitFor keeps polling until
        // the annotation provider returns one.
        Annotation note = waitFor(() -> fragment.getDocument().getAnnotationProvider()
                .getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE)).blockingFirst(null));
        fragment.setPageIndex(note.getPageIndex());
        Matrix pageToView = new Matrix();
        // getPageToViewTransformation returns false until the page is laid out. The probe hands
        // back the matrix only once it has been filled.
        waitFor(() -> fragment.getPageToViewTransformation(note.getPageIndex(), pageToView) ? pageToView : null);

        RectF box = note.getBoundingBox();
        // The centre is taken in page coordinates, and mapPoints rewrites the array in place with
        // view coordinates.
        float[] centre = {box.centerX(), box.centerY()};
        pageToView.mapPoints(centre);
        View documentView = fragment.getDocumentView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart and sharing one down time, form a single
        // tap.
        documentView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        documentView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        // Idling the looper for 500 ms lets delayed tap handling on the main looper run before the
        // test looks for the editor.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // PSPDFKit's annotation editor is found by its fragment tag.
        Fragment editor = SampleEvent.waitForFragment(activity, "PSPDFKit.AnnotationEditor");
        assertNotNull("the note editor was not shown", editor);
        EditText text = waitFor(() -> (EditText) SampleEvent.findText(editor.getView(), "Bring the agenda"));
        // Read-only shows as a disabled field: the note's text is there but cannot be edited.
        assertFalse("the note could be changed without a licence", text.isEnabled());
    }
}
