/*
 * Opens the slides document, triggers share and inspects the chooser intent the fragment's
 * activity started. The send intent wrapped inside the chooser must have a PDF type, the nav's
 * title as its subject, and a stream for the file.
 */
package com.prirero.android.pdf;

import android.content.Intent;

import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share on the sample event's document nav (nav_slides_doc) sends the document's file.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDocumentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void shareSendsTheDocumentFile() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");

        // Called directly, as the share action's tap would call it.
        fragment.onShareClicked();

        // Robolectric records started activities instead of launching them, so the next recorded
        // one is the chooser.
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("Slides", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the presence of the file stream is checked, not which file it points to.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
