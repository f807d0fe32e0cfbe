/*
 * Opens a three-page document into a DocumentView before each test; that view is never measured.
 * Each test builds a horizontal or vertical strategy on it directly, with a view size of 1000 x
 * 800, zoom limits of 1 and 4 and a gap of 20. The tests read page positions or scale from the
 * strategy alone, so each number follows from the fitted page sizes, the gap and the zoom.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.net.Uri;

import com.prirero.android.pdf.TestPdfs;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.document.DocumentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * Page positions and zoom limits of the horizontal and vertical scroll strategies, on a view of
 * 1000 x 800 with pages fitted into it: 500 x 400 pt fits as 1000 x 800, 250 x 400 pt as 500 x 800.
 * The viewer needs nothing of the app, so a plain application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollStrategyTest {
    private DocumentView documentView;

    @Before
    public void openDocument() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Pages of 500 x 400, 250 x 400 and 500 x 400 pt, so the middle page fits at half the
        // width of the other two.
        File file = TestPdfs.write(app.getCacheDir(), "strategy.pdf",
                new int[][]{{500, 400}, {250, 400}, {500, 400}}, new String[]{"one", "two", "three"});
        PdfDocument document = PdfDocument.openDocument(app, Uri.fromFile(file), null);
        documentView = new DocumentView(app);
        documentView.setDocument(document, new PdfConfiguration.Builder().build(), new EventBus());
    }

    @Test
    public void horizontalPagesFollowEachOtherWithTheGap() {
        HorizontalScrollStrategy strategy = new HorizontalScrollStrategy(documentView, 1000, 800, 1f, 4f, 20, true);

        assertEquals(0, strategy.getPageLeft(0));
        // Page 0 is 1000 wide, so page 1 starts at 1000 + 20; page 1 is 500 wide, so page 2 starts
        // at 1020 + 500 + 20 = 1540.
        assertEquals(1020, strategy.getPageLeft(1));
        assertEquals(1540, strategy.getPageLeft(2));
        assertEquals(0, strategy.getPageTop(1));
    }

    @Test
    public void verticalPagesStackWithTheGap() {
        VerticalScrollStrategy strategy = new VerticalScrollStrategy(documentView, 1000, 800, 1f, 4f, 20, true);

        assertEquals(0, strategy.getPageTop(0));
        // Every page fits 800 high, so each top is the previous top plus 800 + 20.
        assertEquals(820, strategy.getPageTop(1));
        assertEquals(1640, strategy.getPageTop(2));
    }

    @Test
    public void verticalZoomScalesThePagesButNotTheGapsUpToTheLimit() {
        VerticalScrollStrategy strategy = new VerticalScrollStrategy(documentView, 1000, 800, 1f, 4f, 20, true);

        // Both zoom tests begin with handleZoomGesture at 1 and centre every gesture on 500, 400,
        // the middle of the view.
        strategy.handleZoomGesture(1f, 500, 400);
        strategy.handleScaleGesture(2f, 500, 400);
        assertEquals(2 * 800 + 20, strategy.getPageTop(1) - strategy.getPageTop(0));

        // Asking for 10 stops at the upper limit of 4: pages become 3200 high while the gaps stay
        // 20, so page 2 sits 2 x 3200 + 2 x 20 below page 0.
        strategy.handleScaleGesture(10f, 500, 400);
        assertEquals(4f, strategy.getPageScale(0), 0.001f);
        assertEquals(4 * 800 + 20, strategy.getPageTop(1) - strategy.getPageTop(0));
        assertEquals(4 * 1600 + 40, strategy.getPageTop(2) - strategy.getPageTop(0));
    }

    @Test
    public void zoomStaysWithinTheLimits() {
        HorizontalScrollStrategy strategy = new HorizontalScrollStrategy(documentView, 1000, 800, 1f, 4f, 20, true);

        strategy.handleZoomGesture(1f, 500, 400);
        strategy.handleScaleGesture(10f, 500, 400);
        assertEquals(4f, strategy.getPageScale(0), 0.001f);

        // A scale of 0.01 stops at the lower limit of 1.
        strategy.handleScaleGesture(0.01f, 500, 400);
        assertEquals(1f, strategy.getPageScale(0), 0.001f);
    }
}
