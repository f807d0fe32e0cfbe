/*
 * Opens the sample event's document nav, then checks page navigation in two ways. A tap on a
 * thumbnail in the bar moves the fragment to that page. The grid is opened, and a tap on its first
 * cell goes back to page 0 and closes the grid again.
 */
package com.prirero.android.pdf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.PdfThumbnailGrid;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sample event's document nav (nav_slides_doc) paged through its thumbnail bar and grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailBarAndGridTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void thumbnailBarAndGridPageThroughTheDocument() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");
        PdfThumbnailBar bar = fragment.getView().findViewById(R.id.pspdf_thumbnailbar_id);
        PdfThumbnailGrid grid = fragment.getView().findViewById(R.id.pspdf_thumbnail_grid_id);

        // Thumbnail 2 corresponds to page index 2, which the next assertion checks.
        bar.getThumbnailView(2).performClick();
        assertEquals(2, fragment.getPageIndex());

        fragment.onGridClicked();
        assertTrue(fragment.isGridViewVisible());
        RecyclerView pages = grid.getRecyclerView();
        // RecyclerView builds no view holders until it is measured and laid out, and no layout
        // pass happens here by itself, so without these calls findViewHolderForAdapterPosition(0)
        // returns null.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Choosing a cell in the grid both changes the page and hides the grid.
        assertEquals(0, fragment.getPageIndex());
        assertFalse(fragment.isGridViewVisible());
    }
}
