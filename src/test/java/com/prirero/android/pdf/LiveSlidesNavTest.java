package com.prirero.android.pdf;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.pdf.liveslides.LiveSlidesFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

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
        assertEquals(0, slides.getPageIndex());

        presenterShowsSlide(2);

        waitFor(() -> slides.getPageIndex() == 1 ? true : null);
    }

    /** What the presenter's console does: the node's slide session doc gets the new slide (counted from 1). */
    private static void presenterShowsSlide(int slide) throws Exception {
        URL doc = new URL(PrireRoApplication.getInstance().getActiveEvent().getNodeUrl()
                + "/dbnode-ev-demoevent/slidesession-1");
        String current;
        try (InputStream in = doc.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            current = s.next();
        }
        HttpURLConnection put = (HttpURLConnection) doc.openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = put.getOutputStream()) {
            out.write(current.replaceAll("\"slideindex\":\\d+", "\"slideindex\":" + slide)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, put.getResponseCode());
    }
}
