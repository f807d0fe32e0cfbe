package com.prirero.android.pdf;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A document nav whose file the node does not have (nav_missing_doc): the load fails and no
 * document screen opens. (The app then takes no other document until restarted: a class of its own.)
 */
@RunWith(RobolectricTestRunner.class)
public class MissingDocumentFileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void missingFileOpensNoDocumentScreen() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();

        NavEventsUtils.runAction("prirero://opennav?{\"_id\":\"nav_missing_doc\"}");
        assertNotNull(SampleEvent.waitForFragment(activity, "load_pdf"));
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pdf_fragment"));
    }
}
