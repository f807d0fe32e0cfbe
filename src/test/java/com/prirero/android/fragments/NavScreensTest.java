/*
 * Robolectric tests that open nav screens of the sample event through SampleEvent.openNav and
 * check what each one shows, loads, sends or opens. A fresh activity is started before every test.
 * Screens are driven by clicks, direct calls on shadows and polling with SampleEvent.idleUntil,
 * because views, page loads and server writes arrive asynchronously. Server effects are read back
 * over HTTP by nodeReceived and get, and laidOut gives views a fixed 1080 x 1920 layout before
 * positions are compared. The scan test reads the camera out of CameraPreview by reflection and
 * feeds it a built NV21 frame.
 */
package com.prirero.android.fragments;

import android.app.Dialog;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.VideoView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppLockOffTest;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.ui.elements.CameraPreview;
import com.prirero.android.ui.views.MediaVideoPlayer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.prirero.android.testing.SampleEvent.find;
import static com.prirero.android.testing.SampleEvent.findText;
import static com.prirero.android.testing.SampleEvent.map;
import static org.robolectric.Shadows.shadowOf;

/**
 * The nav screens of messages, meetings, notes, voting, web pages, media, camera and scanners on
 * the sample event, each opened from the home screen as a nav event opens it.
 */
@RunWith(RobolectricTestRunner.class)
// Robolectric's instrumentation makes the scan screen's native library load a no-op, as on a device.
@Config(instrumentedPackages = "com.prirero.android.fragments.ScanNavFragment")
public class NavScreensTest extends AppLockOffTest {

    private PrireRoActivity activity;

    @Before
    public void startActivated() throws Exception {
        // Every test starts from its own activity, so screens, dialogs and started intents from
        // one test are not what the next one inspects.
        activity = SampleEvent.startActivated();
    }

    @Test
    public void webPageLoadsItsUrl() throws Exception {
        WebViewNavFragment web = (WebViewNavFragment) SampleEvent.openNav(activity, "nav_webview_nav", map());
        // The WebView may not exist yet when openNav returns, so the null check comes first;
        // getLastLoadedUrl is the last URL the shadow saw passed to loadUrl.
        assertTrue(SampleEvent.idleUntil(() -> web.getWebView() != null
                && "https://example.org/welcome".equals(shadowOf(web.getWebView()).getLastLoadedUrl())));
        // The page fills the screen under the toolbar.
        assertTrue(laidOut(web.getView()).findViewById(R.id.webview_container).getHeight() > 0);
    }

    @Test
    public void vrPageLoadsItsUrl() throws Exception {
        Fragment vr = SampleEvent.openNav(activity, "nav_vr_nav", map());
        // The VR screen is held only as a Fragment, so its WebView is located by class in the view
        // tree rather than through a getter.
        android.webkit.WebView web = find(vr.getView(), android.webkit.WebView.class);
        assertTrue(SampleEvent.idleUntil(() -> "https://example.org/vr-tour".equals(shadowOf(web).getLastLoadedUrl())));
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, vr.getView().getBackground().getOpacity());
    }

    @Test
    public void webPageOpensAnotherSitesCallbackLinkOutside() throws Exception {
        WebViewNavFragment web = (WebViewNavFragment) SampleEvent.openNav(activity, "nav_webview_nav", map());
        assertTrue(SampleEvent.idleUntil(() -> web.getWebView() != null));
        // The web page test waits for the WebView to exist before taking its client, since the
        // checks call into that client.
        assertLinksWithACallback(web.getWebView());
    }

    @Test
    public void vrPageOpensAnotherSitesCallbackLinkOutside() throws Exception {
        Fragment vr = SampleEvent.openNav(activity, "nav_vr_nav", map());
        assertLinksWithACallback(find(vr.getView(), android.webkit.WebView.class));
    }

    @Test
    public void mailShowsSenderAndSubject() throws Exception {
        // The "_ds_ctx" map passes the id of the mail to show; the test expects mail-1 in the
        // sample data to have that sender and subject.
        Fragment mail = SampleEvent.openNav(activity, "nav_mail_nav", map("_ds_ctx", map("mail_id", "mail-1")));
        assertTrue(SampleEvent.idleUntil(() -> textShown(mail.getView(), "Sam Speaker")
                && textShown(mail.getView(), "Slides of the keynote")));
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, mail.getView().getBackground().getOpacity());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        NewMessageNavFragment message = (NewMessageNavFragment) SampleEvent.openNav(activity, "nav_newmessage_nav", map());
        // A snapshot of the device's mail documents; equality after the send attempt shows that
        // nothing was added or changed.
        String before = SampleEvent.deviceDocs("mail");
        // Send is triggered by handing a RoboMenuItem with the send id straight to
        // onOptionsItemSelected, with every field still empty.
        message.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_send));
        // Half a second lets any asynchronous save or toast happen before the toast and the
        // documents are checked.
        SampleEvent.idleFor(500);
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        assertEquals(before, SampleEvent.deviceDocs("mail"));
    }

    @Test
    public void voteIsCastAndAQuestionAsked() throws Exception {
        Fragment pane = SampleEvent.openNav(activity, "nav_votecomment_nav", map());
        assertTrue(SampleEvent.idleUntil(() -> textShown(pane.getView(), "Yes")));
        // The answers are stacked, one button under the other.
        laidOut(pane.getView());
        // A larger top for "No" than for "Yes" means the buttons sit one above the other rather
        // than side by side.
        assertTrue(SampleEvent.top(findText(pane.getView(), "No")) > SampleEvent.top(findText(pane.getView(), "Yes")));
        findText(pane.getView(), "Yes").performClick();
        // The click counts only once the node's ballots contain castvalue 1, the value the test
        // expects for "Yes".
        assertTrue(SampleEvent.idleUntil(() -> nodeReceived("voting/votingballot").contains("\"castvalue\":1")));
        ((EditText) pane.getView().findViewById(R.id.edit_question)).setText("Will the slides be shared?");
        pane.getView().findViewById(R.id.button_send_question).performClick();
        // The typed question must reach the node's tag cloud entries, which is read back through
        // the same path helper.
        assertTrue(SampleEvent.idleUntil(() -> nodeReceived("tagcloud/cloudentry").contains("Will the slides be shared?")));
    }

    @Test
    public void voteOnAClosedSessionIsRefused() throws Exception {
        // The doc_id picks the second session, which this test expects the node to treat as
        // closed.
        Fragment pane = SampleEvent.openNav(activity, "nav_votecomment_nav", map("doc_id", "interactivesession-2"));
        assertTrue(SampleEvent.idleUntil(() -> textShown(pane.getView(), "Design")));
        findText(pane.getView(), "Design").performClick();
        // The node refuses the ballot, and the user is told so.
        assertTrue(SampleEvent.idleUntil(() -> findText(activity.getWindow().getDecorView(), VoteFragment.POSTING_FAILED_ERROR) != null));
        // No stored ballot names the closed session, and the vote pane is still in place
        // afterwards.
        assertFalse(nodeReceived("voting/votingballot").contains("interactivesession-2"));
        assertNotNull(SampleEvent.waitForFragment(activity, "nav_votecomment_nav"));
    }

    @Test
    public void voteWithoutAConfirmTypeIsCast() throws Exception {
        // A session whose voting names no "confirm" type.
        Fragment pane = SampleEvent.openNav(activity, "nav_votecomment_nav", map("data", map(
                "_id", "interactivesession-1",
                "voting", map("enabled", true, "title", "Did you like the opening?", "values", Arrays.asList(
                        map("label", "Yes", "value", 1), map("label", "No", "value", 2))))));
        assertTrue(SampleEvent.idleUntil(() -> textShown(pane.getView(), "No")));
        // Taking the ballots before the click, and requiring them to grow at the check, keeps an
        // older ballot that already carries castvalue 2 from passing the test.
        String before = nodeReceived("voting/votingballot");
        findText(pane.getView(), "No").performClick();
        assertTrue(SampleEvent.idleUntil(() -> nodeReceived("voting/votingballot").length() > before.length()
                && nodeReceived("voting/votingballot").contains("\"castvalue\":2")));
    }

    @Test
    public void pushVotingShowsResultsAsBarThenPieChart() throws Exception {
        Fragment voting = SampleEvent.openNav(activity, "nav_push_voting_nav", map());
        // The bar chart is the first form the results take, so the test waits for it before
        // looking for the toggle.
        assertTrue(SampleEvent.idleUntil(() -> find(voting.getView(), com.prirero.android.ui.views.voting.BarChart.class) != null));
        // Each legend row reads on one line: its votes, share and rank side by side.
        View votes = laidOut(voting.getView()).findViewById(R.id.votesCount);
        View share = voting.getView().findViewById(R.id.votesPercent);
        // An equal top and a larger left for the share mean the two values sit on one line, share
        // to the right.
        assertTrue(SampleEvent.top(votes) == SampleEvent.top(share) && share.getLeft() > votes.getLeft());
        // The toggle is found by its title among the main toolbar's items; if none matches, it
        // stays null and the click below throws, failing the test.
        android.view.MenuItem toggle = null;
        android.view.Menu menu = activity.getMainToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Change chart type".contentEquals(menu.getItem(i).getTitle())) {
                toggle = menu.getItem(i);
            }
        }
        // The click goes to the item's action view, and a pie chart must then replace the bar
        // chart.
        toggle.getActionView().performClick();
        assertTrue(SampleEvent.idleUntil(() -> find(voting.getView(), com.prirero.android.ui.views.voting.PieChart.class) != null));
    }

    @Test
    public void mediaPlaysItsVideo() throws Exception {
        // The media URL swaps the API path of StandInServer's address for a file path under the
        // demo event's node database.
        Fragment media = SampleEvent.openNav(activity, "nav_media_nav", map("media_url", StandInServer.dsUrl()
                .replace("/api/v1/", "/dbnode-ev-demoevent/document-1/programme.pdf")));
        media.getView().findViewById(R.id.icon_play).performClick();
        // Pressing play must bring up a fragment tagged "media_player".
        assertNotNull(SampleEvent.waitForFragment(activity, "media_player"));
    }

    @Test
    public void galleryOpensAnItemFullScreen() throws Exception {
        Fragment grid = SampleEvent.openNav(activity, "nav_media_gallery_grid_nav", map());
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, grid.getView().getBackground().getOpacity());
        RecyclerView list = find(grid.getView(), RecyclerView.class);
        // The sample gallery holds three items; the wait ends only when the adapter is set and
        // reports all of them.
        assertTrue(SampleEvent.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // A RecyclerView binds no view holders before layout, so it is measured and laid out
        // before position 2, the third item, is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Fragment full = SampleEvent.waitForFragment(activity, "MediaGalleryFullscreenNavFragment");
        // Its image loaded, the item's description lies over the bottom of the screen.
        assertTrue(SampleEvent.idleUntil(() -> textShown(full.getView(), "Main hall")));
        View description = findText(laidOut(full.getView()), "Main hall");
        // The description must have height and start more than half the screen down: with a 1920
        // px screen, more than 960 px below the fragment's top.
        assertTrue(description.getHeight() > 0
                && SampleEvent.top(description) - SampleEvent.top(full.getView()) > full.getView().getHeight() / 2);
    }

    @Test
    public void videoThatFailsToLoadStopsItsSpinnerAndSaysSo() throws Exception {
        // The player is built on its own, with no screen around it, so only its own views and
        // listener are involved.
        MediaVideoPlayer player = new MediaVideoPlayer(activity);
        List<MediaVideoPlayer.State> states = new ArrayList<>();
        // Each state the player reports is recorded; the final check needs exactly one, FINISHED.
        player.setListener(states::add);
        player.setVideoPath(nodeUrl() + "/dbnode-ev-demoevent/no-such-video.mp4");
        // The player fails on the missing file before it ever prepares.
        shadowOf(find(player, VideoView.class)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // After the error the spinner must be gone rather than left spinning.
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Arrays.asList(MediaVideoPlayer.State.FINISHED), states);
    }

    @Test
    public void scanScreenOpensWithItsPage() throws Exception {
        Fragment scan = SampleEvent.openNav(activity, "nav_scan_nav", map());
        // The scan nav id must resolve to ScanNavFragment, and its view must hold a WebView.
        assertTrue(scan instanceof ScanNavFragment);
        assertNotNull(find(scan.getView(), android.webkit.WebView.class));
    }

    @Test
    public void scanPageOpensAnotherSiteOutside() throws Exception {
        Fragment scan = SampleEvent.openNav(activity, "nav_scan_nav", map());
        android.webkit.WebView web = find(scan.getView(), android.webkit.WebView.class);
        // The client is called directly: false means the WebView loads the URL itself, true means
        // the app handled it elsewhere.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page of the event's node stays in the screen; another site's opens in the browser.
        assertFalse(client.shouldOverrideUrlLoading(web, nodeUrl() + "/dbnode-ev-demoevent/scan-help"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/offers"));
        // The outside link must start an activity whose data is exactly that URL.
        assertEquals("https://elsewhere.example/offers", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void scannedCodeShowsTheScanAlert() throws Exception {
        // A device with a back camera whose Play services lack the barcode module, so the screen
        // scans with zbar: a preview frame can't become a picture for the other detector here.
        SampleEvent.giveBackCamera();
        // The vision.operational property is set for this test only and cleared in the finally
        // block, so later tests don't inherit it.
        System.setProperty("vision.operational", "false");
        try {
            Fragment scan = SampleEvent.openNav(activity, "nav_scan_nav", map());
            assertTrue(SampleEvent.idleUntil(() -> find(scan.getView(), CameraPreview.class) != null));
            // The camera is a private field of CameraPreview, read by reflection after
            // setAccessible.
            Field field = CameraPreview.class.getDeclaredField("camera");
            field.setAccessible(true);
            CameraPreview preview = find(scan.getView(), CameraPreview.class);
            // The preview opens its camera asynchronously, so the field is polled until it holds
            // one.
            assertTrue(SampleEvent.idleUntil(() -> getQuietly(field, preview) != null));
            Camera camera = (Camera) getQuietly(field, preview);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The frame takes the camera's own preview size, so the callback gets a buffer of the
            // length it expects for that size.
            byte[] frame = previewFrame("PAX-p0002", size.width, size.height);
            // The camera keeps handing frames to the callback that the screen arms for each one.
            assertTrue(SampleEvent.idleUntil(() -> {
                // The dialog is checked right after each delivered frame, so polling ends as soon
                // as an alert showing the scanned code is up.
                shadowOf(camera).invokePreviewCallback(frame);
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "PAX-p0002") != null;
            }));
        } finally {
            System.clearProperty("vision.operational");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannerShowsMyQrCode() throws Exception {
        Fragment scanner = SampleEvent.openNav(activity, "nav_scanner_nav", map());
        assertTrue(SampleEvent.idleUntil(() -> {
            android.widget.ImageView qr = scanner.getView().findViewById(R.id.qrContainer);
            return qr != null && qr.getDrawable() != null;
        }));
        // The code is drawn whole, at its bitmap's size.
        android.widget.ImageView qr = laidOut(scanner.getView()).findViewById(R.id.qrContainer);
        // A view at least as wide as the bitmap's own width shows the code unscaled.
        assertTrue(qr.getWidth() >= qr.getDrawable().getIntrinsicWidth());
        // And it reads back from its page, rounded corners and all, as the screen shows it.
        View page = (View) qr.getParent();
        // The page, not just the image, is drawn into a bitmap, so anything the page draws over
        // the code is part of what gets read; real pixels need the NATIVE graphics mode set on
        // this test.
        Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shown));
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // ZXing reads the drawn pixels: HybridBinarizer turns them into black and white, and
        // QRCodeReader must decode the text "PAX-p0001".
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        assertEquals("PAX-p0001", new QRCodeReader().decode(read).getText());
    }

    // --- helpers

    /**
     * Links that carry a callback: those of the page's own site and of the event's node stay in the
     * page, another site's opens in the browser.
     */
    private void assertLinksWithACallback(android.webkit.WebView web) throws Exception {
        // The three links cover the page's own site, the event's node and another site; only the
        // last is handled by the app, and it must start an activity carrying the full URL,
        // callback included.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/signed-in?callback=done"));
        assertFalse(client.shouldOverrideUrlLoading(web, nodeUrl() + "/dbnode-ev-demoevent/signed-in?callback=done"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/offers?callback=done"));
        assertEquals("https://elsewhere.example/offers?callback=done",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static String nodeUrl() {
        // The active event's node URL, used to build links that the screens should keep inside the
        // app.
        return com.prirero.android.PrireRoApplication.getInstance().getActiveEvent().getNodeUrl();
    }


    /** An NV21 preview frame with the code as a QR code in its middle, grey around it. */
    private static byte[] previewFrame(String code, int width, int height) throws Exception {
        // The code takes half the shorter side: for a 640 x 480 preview, a 240 x 240 square
        // starting at column 200, row 120.
        int side = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full luma plane followed by interleaved chroma at a quarter of the pixels
        // each, so 1.5 bytes per pixel; 640 x 480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 everywhere gives grey luma and neutral chroma, so the whole frame is colourless grey
        // before the code is drawn.
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written, row by row: module (0, 0) of a 640 x 480 frame
                // lands at 120 * 640 + 200 = 77000; dark modules get a low byte, light ones a high
                // byte.
                frame[(top + y) * width + left + x] = (byte) (qr.get(x, y) ? 16 : 235);
            }
        }
        return frame;
    }

    /**
     * Wraps the checked IllegalAccessException in an AssertionError, so the read can run inside
     * the lambdas that idleUntil polls.
     */
    private static Object getQuietly(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** What the node received on that path of the sample event. */
    private static String nodeReceived(String path) {
        try {
            // The path is read under the demo event's id on StandInServer's API address.
            return get(StandInServer.dsUrl() + "eid/demoevent/" + path);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            // Any I/O failure yields an empty string, so polled contains checks simply stay false
            // until the server has the data.
            return "";
        }
    }

    private static boolean textShown(View view, String text) {
        return findText(view, text) != null;
    }

    /** The view measured and laid out on a 1080 x 1920 screen. */
    private static View laidOut(View view) {
        // Exact 1080 x 1920 specs make sizes and positions predictable for the comparisons made in
        // these tests.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }
}
