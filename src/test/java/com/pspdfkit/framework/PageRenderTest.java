/*
 * Robolectric tests, with native graphics, of how a document view shows a PDF page.
 * renderedDocument writes a one-page PDF, shows it in a DocumentView on a bare activity and waits
 * until page 0's background renderer has a bitmap. The tests then look for dark pixels in a drawn
 * copy, wait for a new bitmap after reattaching, or add an immediate highlight through a
 * PageAnnotationManager.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.prirero.android.pdf.TestPdfs;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page of the document view is drawn by its page view from the image the renderer made of it:
 * the page's text shows where the PDF puts it (72 pt from the left, baseline 92 pt from the top).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRenderTest {

    @Test
    public void pageShowsItsTextFromTheRenderedImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageLayout page = renderedDocument(activity, "render.pdf").getPageLayout(0);

        Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shown));
        // 612 is the page width in points; a layout 1224 px wide gives scale 2, so the text box
        // checked runs from x 144 to 400 and y 164 to 184.
        float scale = page.getWidth() / 612f;
        assertTrue(hasInk(shown, 72 * scale, 82 * scale, 200 * scale, 92 * scale));
        // Everything from 400 pt down to the page bottom at 792 pt must stay blank.
        assertFalse(hasInk(shown, 0, 400 * scale, page.getWidth(), 792 * scale));
    }

    @Test
    public void pageRendersAgainAfterItsViewIsAttachedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentView documentView = renderedDocument(activity, "reattach.pdf");
        PageLayout page = documentView.getPageLayout(0);
        PageView pageView = page.getPageView();

        // Scrolled away and back: the page view leaves the window and comes back.
        activity.setContentView(new android.widget.FrameLayout(activity));
        activity.setContentView(documentView);
        // About one second of idling (50 × 20 ms) lets reattachment settle before the current
        // bitmap is taken as the baseline.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bitmap before = pageView.backgroundRenderer.renderedBitmap;
        page.refreshRendering(false);
        // Waits up to 250 × 20 ms, about five seconds; identity, not content, tells that a new
        // render happened.
        for (int i = 0; i < 250 && pageView.backgroundRenderer.renderedBitmap == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the page was not rendered again after attaching",
                pageView.backgroundRenderer.renderedBitmap != before);
    }

    /** A highlight that the text markup mode adds over the page immediately shows its view at once, not after a page refresh. */
    @Test
    public void immediateInternalAnnotationIsShownAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageLayout page = renderedDocument(activity, "markup.pdf").getPageLayout(0);
        HighlightAnnotation highlight = new HighlightAnnotation(0, Collections.singletonList(new RectF(72, 700, 200, 712)));
        page.getState().document.getAnnotationProvider().addAnnotationToPage(highlight);
        View view = new View(activity);
        // The pool accepts every annotation and returns a proxy container instead of a real
        // annotation view.
        PageAnnotationManager manager = new PageAnnotationManager(page, new PdfConfiguration.Builder().build(), new AnnotationViewPool() {
            @Override
            public boolean canObtain(Annotation annotation) {
                return true;
            }

            @Override
            public AnnotationContainer obtain(Annotation annotation) {
                // Each call on the proxy answers with view, so the view the manager reaches
                // through the container is the one checked below.
                return (AnnotationContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{AnnotationContainer.class}, (proxy, method, args) -> view);
            }
        });
        manager.pageState = page.getState();

        // true takes the immediate path; with no refresh or idling before the assertion, the view
        // must be visible once the call returns.
        manager.addInternalAnnotation(highlight, true);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** A one-page PDF shown in a document view of the activity, once its page is rendered. */
    private static DocumentView renderedDocument(Activity activity, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One page of 612 × 792 points with one line of text, written to the cache directory under
        // the given name.
        File file = TestPdfs.write(app.getCacheDir(), name, new int[][]{{612, 792}},
                new String[]{"WWWWWWWWWWWWWWWWWWWW"});
        DocumentView documentView = new DocumentView(activity);
        activity.setContentView(documentView);
        documentView.setDocument(PdfDocument.openDocument(app, Uri.fromFile(file), null),
                new PdfConfiguration.Builder().build(), new EventBus());
        PageView pageView = documentView.getPageLayout(0).getPageView();
        assertNotNull(pageView);
        // Idles the main looper and sleeps 20 ms each round, for up to 250 rounds or about five
        // seconds; the assertion after fails the test if the bitmap is still not ready.
        for (int i = 0; i < 250 && !pageView.backgroundRenderer.bitmapReady.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(pageView.backgroundRenderer.bitmapReady.get());
        return documentView;
    }

    private static boolean hasInk(Bitmap bitmap, float left, float top, float right, float bottom) {
        // Bounds are truncated at the top-left and exclusive at the bottom-right, and clamped to
        // the bitmap, so a box past its edge is cut short.
        for (int y = (int) top; y < Math.min(bottom, bitmap.getHeight()); y++) {
            for (int x = (int) left; x < Math.min(right, bitmap.getWidth()); x++) {
                // Ink is any pixel with red below 0x80, so white paper (red 0xFF) never counts and
                // black text does.
                if (Color.red(bitmap.getPixel(x, y)) < 0x80) {
                    return true;
                }
            }
        }
        return false;
    }
}
