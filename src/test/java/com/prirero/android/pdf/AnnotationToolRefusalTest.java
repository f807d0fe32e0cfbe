package com.prirero.android.pdf;

import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A creation tool (what the creation toolbar's note item asks for) is refused without an annotation
 * editing licence: the page gets no note mode and the creation toolbar stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationToolRefusalTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theNoteToolIsRefusedWithoutLicence() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");

        fragment.enterAnnotationCreationMode(AnnotationTool.NOTE);
        // Runs whatever the request queued on the main looper, so a note mode that had been
        // accepted would be in place before the checks.
        ShadowLooper.idleMainLooper();

        DocumentView documentView = (DocumentView) fragment.getDocumentView();
        // With no mode handler on the current page, no note mode was entered.
        assertNull(documentView.getPageLayout(fragment.getPageIndex()).getPageModeView().getCurrentModeHandler());
        assertFalse(fragment.isEditViewVisible());
    }
}
