package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A card block with each element: media-text, text, image, divider, tag list, actions and a
 * carousel of nested cards. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBlockTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void cardBlockShowsEachElement() throws Exception {
        Fragment cards = open("nav_cards_nav");

        // The block has loaded once its first text shows, so the next texts are only searched, not
        // waited for.
        assertNotNull(waitForText(cards, "Opening talk"));
        assertNotNull(findText(cards.getView(), "Main hall, 9:30"));
        assertNotNull(findText(cards.getView(), "The first talk of the day."));
        assertNotNull(findText(cards.getView(), "Main hall"));
        assertNotNull(cards.getView().findViewById(R.id.cb_divider_view));
        assertNotNull(findText(cards.getView(), "Keynote"));
        assertNotNull(findText(cards.getView(), "Agenda"));
        // Waited for rather than searched; it comes from a nested card of the carousel.
        assertNotNull(waitForText(cards, "Guest Speaker"));
        // The elements' images are drawn, and the "See gallery" action opens the gallery.
        ImageView image = cards.getView().findViewById(R.id.cb_image_image);
        // The image must be both drawn and laid out with a width; the width is read only after the
        // drawable is set.
        assertTrue(SampleEvent.idleUntil(() -> image.getDrawable() != null) && image.getWidth() > 0);
        clickableParent(findText(cards.getView(), "See gallery")).performClick();
        // The action opens the gallery as a fragment under its nav's tag.
        assertNotNull(SampleEvent.waitForFragment((PrireRoActivity) cards.getActivity(), "nav_media_gallery_grid_nav"));
    }
}
