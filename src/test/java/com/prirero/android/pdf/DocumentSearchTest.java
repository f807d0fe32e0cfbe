/*
 * Opens the slides document and shows its search view. It then searches for a word and selects the
 * first result. Finally it checks that there was exactly one hit and that the document moved to
 * that hit's page.
 */
package com.prirero.android.pdf;

import com.prirero.android.R;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.pspdfkit.ui.search.PdfSearchViewModular;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search in the sample event's document nav (nav_slides_doc) finds a page's text and shows that page.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void searchFindsTextAndShowsItsPage() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");
        // The modular PSPDFKit search view is found by its id inside the fragment's view.
        PdfSearchViewModular search = fragment.getView().findViewById(R.id.pspdf_searchview_modular_id);

        // The search button's handler must make the view visible before the query runs.
        fragment.onSearchClicked();
        assertTrue(fragment.isSearchViewVisible());
        search.search("agenda");
        // get(0) throws if nothing was found, so an empty result fails here, before the size
        // check.
        search.selectResult(search.getSearchResults().get(0));

        assertEquals(1, search.getSearchResults().size());
        // Page indexes count from 0, so index 1 is the second of the three pages, the page holding
        // the word.
        assertEquals(1, fragment.getPageIndex());
    }
}
