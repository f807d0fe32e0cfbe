package com.prirero.android.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The blocks-list feed: a topic with its attachment and inline reply, a comment, the next page on
 * scrolling, pull to refresh. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void closeApp() {
        SampleEvent.closeApp();
    }

    @Test
    public void newsFeedShowsTopicCommentReplyAttachmentThenPagesAndRefreshes() throws Exception {
        BlocksListNavFragment feed = (BlocksListNavFragment) open("nav_blocks_list_nav");

        View title = waitForText(feed, "Doors open at 9");
        assertNotNull(waitForText(feed, "See you there!"));
        assertNotNull(waitForText(feed, "Programme"));
        // Topic and comment cards lay their texts out in the card's width, the title above the description.
        View description = findText(feed.getView(), "Registration starts at 8:30 in the main hall.");
        assertTrue(title.getTop() >= 0 && description.getWidth() > 0 && SampleEvent.top(description) > SampleEvent.top(title));
        assertTrue(waitForText(feed, "Looking forward to the opening talk.").getWidth() > 0);

        RecyclerView list = feed.getView().findViewById(R.id.rvBlocks);
        layout(list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertNotNull(waitForText(feed, "Coffee break at 11"));

        SwipeRefreshLayout refresh = feed.getView().findViewById(R.id.swipeRefreshLayout);
        feed.refreshPage();
        assertTrue(refresh.isRefreshing());
        for (int i = 0; i < 300 && refresh.isRefreshing(); i++) {
            idle();
        }
        assertFalse(refresh.isRefreshing());
        assertNotNull(waitForText(feed, "Doors open at 9"));
    }

    @Test
    public void anUpdateCarryingOnlyActionsShowsTheReplysNewActions() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        BlockInfo reply = ObjectMapperFactory.getObjectMapper().readValue("{block_type: 'block_feed_reply', id: 'reply-9',"
                + " reload_on: {notification: 'blocks:update'}, data: {content: {title: 'Guest Speaker', message: 'See you there!'},"
                + " actions: {footer_left: []}, theme: {}}}", BlockInfo.class);
        BlockCreator creator = reply.getNewBlockCreator().createNewBlockView(new FrameLayout(activity), 1)
                .setupBlockView().themeBlockView().registerReloadTriggers();

        NavEventsUtils.runAction("prirero://postnotification?{\"name\":\"blocks:update\",\"data\":{\"target\":\"reply-9\","
                + "\"updates\":{\"actions\":{\"footer_left\":[{\"label\":\"Thanks\",\"order\":0,\"action\":{\"path\":\"cards/open\"}}]}}}}");
        assertTrue(SampleEvent.idleUntil(() -> findText(creator.getBlockView(), "Thanks") != null));
        creator.unregisterFromChanges();
    }

    @Test
    public void anAttachmentWithoutATitleShowsItsSubtitleAndTheAttachmentsAfterIt() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        BlockInfo topic = ObjectMapperFactory.getObjectMapper().readValue("{block_type: 'block_feed_topic', id: 'topic-9',"
                + " data: {content: {title: 'Maps', attachments: [{subtitle: 'PDF, 2 pages'}, {title: 'Floor plan'}]},"
                + " actions: {footer_left: [], footer_right: []}, theme: {}}}", BlockInfo.class);
        View card = topic.getNewBlockCreator().createNewBlockView(new FrameLayout(activity), 1).setupBlockView().getBlockView();
        assertNotNull(findText(card, "PDF, 2 pages"));
        assertNotNull(findText(card, "Floor plan"));
    }

    @Test
    public void aFeedImageOpenedFullScreenLeavesTheSavedStateSmallAndShowsAgainInTheRecreatedActivity() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "png", photo);
        BlockInfo topic = ObjectMapperFactory.getObjectMapper().readValue("{block_type: 'block_feed_topic', id: 'topic-8',"
                + " data: {content: {title: 'Stage', image_url: '" + Uri.fromFile(photo) + "', image_aspect_ratio: 1.33},"
                + " actions: {footer_left: [], footer_right: []}, theme: {}}}", BlockInfo.class);
        View image = topic.getNewBlockCreator().createNewBlockView(new FrameLayout(activity), 1).setupBlockView()
                .getBlockView().findViewById(R.id.ivImage);
        assertTrue(SampleEvent.idleUntil(image::hasOnClickListeners));
        image.performClick();
        idle();

        // Android's guide keeps saved state under 50 KB; past about 1 MB the app crashes on stop.
        Bundle state = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 50 * 1024);
        parcel.recycle();

        PrireRoActivity recreated = Robolectric.buildActivity(PrireRoActivity.class).setup(state).get();
        ImageView fullScreen = ((DialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("ExpandedImageDialog"))
                .getDialog().findViewById(R.id.ivFullScreen);
        assertTrue(SampleEvent.idleUntil(() -> fullScreen.getDrawable() != null));
        SampleEvent.finish(recreated);
    }
}
