/*
 * Opens the live slides screen and triggers its Q&A action, then its voting action. Each time it
 * waits for the fragment tagged with the matching nav id to appear.
 */
package com.prirero.android.pdf;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.pdf.liveslides.LiveSlidesFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertNotNull;

/** Voting and Q&A open beside the sample event's live slides (nav_live_slides). */
@RunWith(RobolectricTestRunner.class)
public class LiveSlidesVotingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void votingAndQuestionsOpenBesideTheSlides() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        LiveSlidesFragment slides = openDocumentNav(activity, "nav_live_slides");

        // The Q&A action must bring up the vote-and-comment nav. If that fragment never appears,
        // the wait yields null and the assertion fails.
        slides.onQnAClicked();
        assertNotNull(SampleEvent.waitForFragment(activity, "nav_votecomment_nav"));

        // Voting is triggered second, on the same slides fragment, so it must still respond after
        // Q&A has opened.
        slides.onVotingClicked();
        assertNotNull(SampleEvent.waitForFragment(activity, "nav_live_vote"));
    }
}
