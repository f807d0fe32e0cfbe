/*
 * Runs the opennav action for a nav whose file the server does not serve, then waits for a toast
 * carrying the 404 status. It checks that no loading or document fragment stayed behind. It then
 * opens the slides nav to show that document opening still works afterwards.
 */
package com.prirero.android.pdf;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A document nav whose file the node does not have (nav_missing_doc): the load fails with a message,
 * no document screen opens, and the next document nav opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingDocumentFileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void missingFileShowsItsMessageAndTheNextDocumentOpens() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();

        // The toast count is taken before the action, so the wait detects a new toast rather than
        // one left over from startup.
        int toasts = ShadowToast.shownToastCount();
        NavEventsUtils.runAction("prirero://opennav?{\"_id\":\"nav_missing_doc\"}");
        assertTrue(SampleEvent.waitUntil(activity, () -> ShadowToast.shownToastCount() > toasts));
        // Only the HTTP status in the message is checked, not the message's wording.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));

        // Neither the loading fragment nor the document fragment may remain after the failure.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("load_pdf"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pdf_fragment"));
        // The slides document has three pages, so a count of 3 shows the next nav opened its own
        // file.
        assertEquals(3, OpenDocumentNavTest.<ShowPdfFragment>openDocumentNav(activity, "nav_slides_doc").getDocument().getPageCount());
    }
}
