package com.prirero.android.pdf;

import com.prirero.android.pdf.liveslides.LiveSlidesFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static com.prirero.android.pdf.OpenDocumentNavTest.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The sample event's live slides nav (nav_live_slides): the slides follow the presenter's page,
 * which the stand-in node serves from its slide session doc.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSlidesNavTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void slidesFollowThePresentersPage() throws Exception {
        LiveSlidesFragment slides = openDocumentNav(SampleEvent.startActivated(), "nav_live_slides");
        // The slides start on the first page, index 0.
        assertEquals(0, slides.getPageIndex());

        presenterShowsSlide(2);

        // Slide 2, counted from 1, is page index 1. This polls because the page changes only after
        // the app sees the edited session doc.
        waitFor(() -> slides.getPageIndex() == 1 ? true : null);
    }

    /** What the presenter's console does: the node's slide session doc gets the new slide (counted from 1). */
    private static void presenterShowsSlide(int slide) throws Exception {
        // Rewrites every "slideindex" number in the doc. The edit must come back with 201, or the
        // test fails here.
        assertEquals(201, StandInServer.editNodeDoc("slidesession-1",
                doc -> doc.replaceAll("\"slideindex\":\\d+", "\"slideindex\":" + slide)));
    }
}
