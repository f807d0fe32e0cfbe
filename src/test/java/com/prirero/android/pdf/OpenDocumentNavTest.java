package com.prirero.android.pdf;

import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The sample event's document nav (nav_slides_doc: the three-page slides.pdf, an attachment of the
 * node's document-2) opened from the app's start, as a tap on an "opennav" target opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDocumentNavTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void documentNavShowsTheEventsPdf() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");

        assertEquals(3, fragment.getDocument().getPageCount());
        assertEquals("Slides", ((PrireRoActivity) fragment.getActivity()).getSupportActionBar().getTitle());
    }

    /**
     * The system recreates the activity (as on a theme or language switch) while a document is
     * downloading: the recreated loading screen opens the document, and the first load's late
     * reply finds no screen of its own to close. It runs in a sandbox of its own (the native
     * graphics mode gives one), as the app and the support library keep the screens and the data
     * folder of the first test that opens a document in statics.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void documentOpensWhenTheActivityIsRecreatedDuringItsLoad() throws Exception {
        byte[] pdf = Files.readAllBytes(TestPdfs.write(Files.createTempDirectory("pdf").toFile(), "slow.pdf",
                new int[][]{{612, 792}, {612, 792}}, new String[]{"One", "Two"}).toPath());
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/slow.pdf", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            PrireRoActivity activity = SampleEvent.startActivated();
            DocumentNavDoc navDoc = (DocumentNavDoc) ObjectMapperFactory.getObjectMapper().convertValue(SampleEvent.map(
                    "_id", "nav_slow_doc", "fp_type", "nav", "navtype", "document_nav", "title", "Slow",
                    "doc_location", "http://" + InetAddress.getLocalHost().getHostName() + ":"
                            + server.getAddress().getPort() + "/slow.pdf"), NavDoc.class);
            PdfManager.getInstance().showPdfFragment(activity.getSupportFragmentManager(), navDoc, false);
            assertTrue(SampleEvent.idleUntil(() -> asked.getCount() == 0));

            activity.recreate();
            answer.countDown();

            assertTrue(SampleEvent.idleUntil(() -> PrireRoApplication.getInstance().getCurrentActivity() != activity));
            PrireRoActivity recreated = (PrireRoActivity) PrireRoApplication.getInstance().getCurrentActivity();
            Fragment screen = SampleEvent.waitForFragment(recreated, "pdf_fragment");
            assertNotNull("the document screen was not shown", screen);
            assertEquals(2, (int) waitFor(() -> ((ShowPdfFragment) screen).getDocument()).getPageCount());
        } finally {
            server.stop(0);
        }
    }

    /** Runs the nav's "opennav" target as a tap runs it; returns the document screen once its PDF is open. */
    static <T extends Fragment> T openDocumentNav(PrireRoActivity activity, String navId) throws Exception {
        NavEventsUtils.runAction("prirero://opennav?{\"_id\":\"" + navId + "\"}");
        Fragment screen = SampleEvent.waitForFragment(activity, "pdf_fragment");
        assertNotNull("the document screen was not shown", screen);
        waitFor(() -> ((com.pspdfkit.ui.PdfFragment) screen).getDocument());
        @SuppressWarnings("unchecked") T shown = (T) screen;
        return shown;
    }

    static <T> T waitFor(Callable<T> probe) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
