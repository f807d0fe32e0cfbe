package com.pspdfkit.framework;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirero.android.pdf.TestPdfs;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.document.DocumentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page-by-page scrolling as the viewer's screens configure it (horizontal, one page at a time,
 * pages fitted to the screen): on a view of 1000 x 800 each page has a slot one view width plus the
 * gap wide, a narrow page is centred in its slot, and a drag snaps back to its page or on to the
 * next one once it passes half the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageScrollControllerTest {

    @Test
    public void pagesSitInTheirSlotsAndADragSnapsToTheNearestPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fitted into 1000 x 800, the 500 x 400 pt pages become 1000 x 800 and the 250 x 400 pt
        // page becomes 500 x 800.
        File file = TestPdfs.write(app.getCacheDir(), "paged.pdf",
                new int[][]{{500, 400}, {250, 400}, {500, 400}}, new String[]{"one", "two", "three"});
        PdfDocument document = PdfDocument.openDocument(app, Uri.fromFile(file), null);
        PdfConfiguration configuration = new PdfConfiguration.Builder()
                .scrollDirection(PageScrollDirection.HORIZONTAL)
                .layoutMode(PageLayoutMode.SINGLE)
                .fitMode(PageFitMode.FIT_TO_SCREEN)
                .build();
        DocumentView view = new DocumentView(app);
        view.setDocument(document, configuration, new EventBus());
        // The view is not attached, so it is measured and laid out by hand to get its 1000 x 800
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 800);
        // The slot arithmetic below holds only for this controller, which the configuration above
        // selects.
        assertTrue(view.getLayout() instanceof HorizontalPageScrollController);

        // The view's page gap is 8 dp.
        int slot = 1000 + Math.round(8 * app.getResources().getDisplayMetrics().density);
        assertEquals(0, view.getPageLayout(0).getLeft());
        // The narrow page is centred in its slot: slot + (1000 - 500) / 2 = slot + 250.
        assertEquals(slot + 250, view.getPageLayout(1).getLeft());
        assertEquals(500, view.getPageLayout(1).getWidth());
        // Pages 0 and 2 fill their slots, so page 2 starts exactly two slots in.
        assertEquals(2 * slot, view.getPageLayout(2).getLeft());

        // 300 is less than half the 1000 px view, so the drag snaps back to page 0.
        drag(view, 300);
        assertEquals(0, view.getScrollX());
        assertEquals(0, view.getPage());

        // 600 passes the halfway mark of 500, so the view settles on page 1, exactly one slot
        // along.
        drag(view, 600);
        assertEquals(slot, view.getScrollX());
        assertEquals(1, view.getPage());
    }

    /** Drags the content left by the distance, holds still (no fling), lifts and lets it settle. */
    private static void drag(DocumentView view, int distance) {
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 900, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 900 - distance, 400, 0));
        view.computeScroll();
        // The repeat of the same point 950 ms later leaves no recent movement, so lifting carries
        // no fling velocity.
        view.onTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, 900 - distance, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 900 - distance, 400, 0));
        // 30 frames of 20 ms give the snap 600 ms to finish, stepping the scroll after each idle.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }
}
