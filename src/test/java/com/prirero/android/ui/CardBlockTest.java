/*
 * Robolectric tests of the card block: one opens the cards screen and checks each element's
 * content, its drawn image and a gallery action; the other reads card JSON with odd element types.
 */
package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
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

    @After
    public void closeApp() {
        // Closed after each test, so every test starts the app anew.
        SampleEvent.closeApp();
    }

    @Test
    public void cardBlockShowsEachElement() throws Exception {
        Fragment cards = open("nav_cards_nav");

        // Waits for the first title to appear; the checks after it only search the view that is
        // already there.
        assertNotNull(waitForText(cards, "Opening talk"));
        assertNotNull(findText(cards.getView(), "Main hall, 9:30"));
        assertNotNull(findText(cards.getView(), "The first talk of the day."));
        assertNotNull(findText(cards.getView(), "Main hall"));
        assertNotNull(cards.getView().findViewById(R.id.cb_divider_view));
        assertNotNull(findText(cards.getView(), "Keynote"));
        assertNotNull(findText(cards.getView(), "Agenda"));
        assertNotNull(waitForText(cards, "Guest Speaker"));
        // The elements' images are drawn, and the "See gallery" action opens the gallery.
        ImageView image = cards.getView().findViewById(R.id.cb_image_image);
        // idleUntil reports whether a drawable arrived; the width check adds that the image view
        // was laid out with a size.
        assertTrue(SampleEvent.idleUntil(() -> image.getDrawable() != null) && image.getWidth() > 0);
        // The click goes to the label's clickable ancestor, not to the label itself.
        clickableParent(findText(cards.getView(), "See gallery")).performClick();
        // The gallery grid fragment must then appear in the same activity.
        assertNotNull(SampleEvent.waitForFragment((PrireRoActivity) cards.getActivity(), "nav_media_gallery_grid_nav"));
    }

    @Test
    public void elementsOfAnUnknownOrMissingTypeAreReadAsUnknownElements() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        // The JSON is lenient (unquoted keys, single quotes) and is read as the base BlockInfo.
        // Its 'block_card' type yields a CardBlockInfo with three elements: one of a known type,
        // one of the unrecognized type 'poll' and one with no type.
        CardBlockInfo card = (CardBlockInfo) ObjectMapperFactory.getObjectMapper().readValue("{block_type: 'block_card', id: 'card-9',"
                + " data: {elements: [{type: 'text', config: {text: 'Known'}}, {type: 'poll', config: {}}, {config: {}}]}}", BlockInfo.class);
        List<CardElementImpl> elements = card.getEmbeddedBlockData().getElements();

        assertEquals(CardElementType.TEXT, elements.get(0).getElementType());
        assertEquals(CardElementType.UNKNOWN, elements.get(1).getElementType());
        assertEquals(CardElementType.UNKNOWN, elements.get(2).getElementType());
        // The unknown elements must not stop the card's view from being built, and its known text
        // must still show.
        BlockCreator creator = card.getNewBlockCreator().createNewBlockView(new FrameLayout(activity), 1).setupBlockView();
        assertNotNull(findText(creator.getBlockView(), "Known"));
    }
}
