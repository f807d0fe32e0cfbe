package com.prirero.android.pdf;

import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The sample event's document nav (nav_slides_doc: the three-page slides.pdf, an attachment of the
 * node's document-2) opened from the app's start, as a tap on an "opennav" target opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDocumentNavTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void documentNavShowsTheEventsPdf() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");

        assertEquals(3, fragment.getDocument().getPageCount());
        // The action bar title must be the nav's title, "Slides".
        assertEquals("Slides", ((PrireRoActivity) fragment.getActivity()).getSupportActionBar().getTitle());
    }

    /** Runs the nav's "opennav" target as a tap runs it; returns the document screen once its PDF is open. */
    static <T extends Fragment> T openDocumentNav(PrireRoActivity activity, String navId) throws Exception {
        // navId goes into the JSON unescaped, so it must be a plain id without quotes or
        // backslashes.
        NavEventsUtils.runAction("prirero://opennav?{\"_id\":\"" + navId + "\"}");
        Fragment screen = SampleEvent.waitForFragment(activity, "pdf_fragment");
        assertNotNull("the document screen was not shown", screen);
        // The screen can be found before its PDF has loaded. This polls until getDocument returns
        // the document, and assumes the tagged fragment is a PdfFragment.
        waitFor(() -> ((com.pspdfkit.ui.PdfFragment) screen).getDocument());
        // The caller chooses T. A wrong T fails with a ClassCastException where the caller assigns
        // the result.
        @SuppressWarnings("unchecked") T shown = (T) screen;
        return shown;
    }

    /**
     * Calls probe until it returns non-null, idling the main looper before each call so queued
     * work runs. It tries every 20 ms for up to 30 s, then throws AssertionError. Exceptions from
     * probe propagate.
     */
    static <T> T waitFor(Callable<T> probe) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
