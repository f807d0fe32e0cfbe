/*
 * Robolectric tests of the event home and of text block binding: one waits for the home fragment
 * and its block titles, the other binds two parsed text blocks in turn to one view holder and
 * checks the side image views after each bind.
 */
package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The event's home: its blocks, placed from the home nav doc once the sample event is activated. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBlocksTest {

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
    public void homeShowsTheEventBlocks() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        // Waits until the activated event's activity holds the fragment named "home".
        Fragment home = SampleEvent.waitForFragment(activity, "home");

        // The home must be a BlocksNavFragment, the fragment that places the event's blocks.
        assertTrue(home instanceof BlocksNavFragment);
        assertNotNull(waitForText(home, "Welcome to the Demo Event"));
        assertNotNull(waitForText(home, "Who is on stage"));
    }

    @Test
    public void aTextBlockShowsItsSideImagesOnAViewThatHadNoneAndWhenBoundAgain() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        // No image URIs, so this block has no side images to show.
        BlockInfo plain = ObjectMapperFactory.getObjectMapper().readValue(
                "{block_type: 'block_text', id: 'plain', data: {content: {title: 'Plain'}, theme: {}}}", BlockInfo.class);
        // Both side image URIs are set, so both side views should show.
        BlockInfo pictured = ObjectMapperFactory.getObjectMapper().readValue("{block_type: 'block_text', id: 'pictured',"
                + " data: {content: {title: 'Pictured', left_image_uri: '/demoevent/icon.png', right_image_uri: '/demoevent/icon.png'}, theme: {}}}", BlockInfo.class);
        // A list binds a block to the view another block had, as the blocks list's adapter does.
        BlockCreator.BlockViewHolder holder = BlockType.TEXT.createBlockViewHolder(new FrameLayout(activity), true);
        // Found once: asserting on these same objects after each bind checks the reused holder,
        // not a rebuilt view.
        View left = holder.blockContentView.findViewById(R.id.block_left_image);
        View right = holder.blockContentView.findViewById(R.id.block_right_image);

        plain.getNewBlockCreator().withUpdatedBlockInfo(plain).withViewHolder(holder).setupBlockView();
        // The plain block leaves the left image hidden, which is the state the pictured block must
        // then undo.
        assertEquals(View.GONE, left.getVisibility());
        pictured.getNewBlockCreator().withUpdatedBlockInfo(pictured).withViewHolder(holder).setupBlockView();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // A second bind of the same block must not toggle the images off.
        pictured.getNewBlockCreator().withUpdatedBlockInfo(pictured).withViewHolder(holder).setupBlockView();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }
}
