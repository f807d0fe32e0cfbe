/*
 * Opens the slides document, triggers its edit action and checks that the edit view stays hidden.
 * The hidden edit view is how the missing annotation licence shows.
 */
package com.prirero.android.pdf;

import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertFalse;

/**
 * Without a licence for annotation editing the document screen opens no highlight or note tools.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationLicenceRefusalTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void highlightOrNoteIsRefusedWithoutLicence() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");

        // Called directly, as a tap on the edit action would call it.
        fragment.onEditClicked();

        // The edit view, which would hold the highlight and note tools, must stay invisible.
        assertFalse(fragment.isEditViewVisible());
    }
}
