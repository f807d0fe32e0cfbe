package com.prirero.android.pdf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertEquals;

/**
 * Zooming a page of the sample event's document nav (nav_slides_doc): a double tap zooms in, a
 * pinch zooms further but no further than the screen's zoom limit, and a double tap on the zoomed
 * page zooms back out to fit the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PageZoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void doubleTapAndPinchZoomThePageWithinTheLimit() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");
        View pages = fragment.getDocumentView();
        // The zoom of page 0 when it fits the screen, the base for every later check.
        float fitZoom = fragment.getZoomScale(0);

        doubleTap(pages);
        // A double tap must zoom to 2.5 times the fitting zoom.
        assertEquals(2.5f * fitZoom, fragment.getZoomScale(0), 0.01f);

        // Spreading the fingers five times apart would zoom past the screen's limit (10).
        pinch(pages, 150, 300, 1500);
        // The pinch must stop exactly at the configured maximum zoom.
        assertEquals(fragment.getConfiguration().getMaxZoomScale(), fragment.getZoomScale(0), 0.01f);

        doubleTap(pages);
        // A second double tap, even from the maximum, must return to the fitting zoom.
        assertEquals(fitZoom, fragment.getZoomScale(0), 0.01f);
    }

    private static void doubleTap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two down and up pairs at the centre, 60 ms apart, form the double tap.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 60 * i, actions[i], x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idles the main looper 1 s so delayed gesture and zoom work finishes before the scale is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Two fingers either side of the centre, moved apart: from the first to the second distance the
     * pinch starts, from the second to the third it scales. */
    private static void pinch(View view, int... halfSpans) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The pointer index 1, shifted into the action bits, marks the second finger going down
        // and then up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        // The half span for each event. Both downs use the first, the two moves use the second and
        // third, and both ups use the third. With 150, 300, 1500, the fingers sit at the centre
        // ∓150, then ∓300, then ∓1500.
        int[] spans = {halfSpans[0], halfSpans[0], halfSpans[1], halfSpans[2], halfSpans[2], halfSpans[2]};
        for (int i = 0; i < actions.length; i++) {
            // The first down and the last up carry one finger. Every event between them carries
            // two.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = p;
                at[p] = new MotionEvent.PointerCoords();
                // Finger 0 is left of the centre and finger 1 is right of it, at the same height.
                at[p].x = p == 0 ? x - spans[i] : x + spans[i];
                at[p].y = y;
            }
            // Events are 20 ms apart, all starting at the same down time t.
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
